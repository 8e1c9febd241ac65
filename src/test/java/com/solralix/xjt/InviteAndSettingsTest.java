/*
 * Covers the invite screen's checks and replies. It also covers the values and defaults kept by
 * the app's local stores: app id, skin colours, update, lock screen, alarm and publish settings.
 */
package com.solralix.xjt;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solralix.local.AlarmSp;
import com.solralix.local.AppConfig;
import com.solralix.local.LockScreenSp;
import com.solralix.local.PublishSp;
import com.solralix.local.SkinSp;
import com.solralix.local.UpdateVersionSp;
import com.solralix.xjt.entity.InviteRank;
import com.solralix.xjt.fragments.InviteInputFragment;
import com.solralix.xjt.http.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InviteAndSettingsTest extends AppTestBase {

	@Test
	public void inviteScreenAsksTheServerAndToastsItsAnswer() throws Exception {
		Bundle bundle = new Bundle();
		// The three numbers reach the screen: 50 and 20 in the points text, and 7 in the note
		// about days.
		bundle.putSerializable("invite", new InviteRank(50, 20, 7));
		Intent intent = new Intent(SolraLixDragonApp.app, StubActivity.class).putExtra("bundle", bundle)
				.putExtra("fragmentclass", InviteInputFragment.class);
		StubActivity activity = Robolectric.buildActivity(StubActivity.class, intent).setup().get();
		assertEquals("您的邀请人将获得50您也将获得20积分", ((TextView) activity.findViewById(R.id.invite_desc)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.invite_note_text)).getText().toString().contains("7天内"));
		View button = activity.findViewById(R.id.invite_btn);
		EditText input = (EditText) activity.findViewById(R.id.invite_id_text);

		// An empty input is refused at once with a toast.
		button.performClick();
		assertEquals("请先输入ID,只能是数字", ShadowToast.getTextOfLatestToast());

		// The refusal of the user's own id is awaited rather than read at once.
		input.setText(SolraLixDragonApp.myuserid);
		button.performClick();
		waitFor(() -> "不能自己邀请自己!".equals(ShadowToast.getTextOfLatestToast()));

		input.setText("10001");
		button.performClick();
		// A valid id earns the points; the button is hidden and the screen closes.
		waitFor(() -> "获取积分成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, button.getVisibility());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void readAppIdReplacesOnlyADefaultIdWithAStoredOne() {
		// Before setAppId, the id passed in comes back unchanged.
		assertEquals("133", AppConfig.readAppId("133"));
		AppConfig.setAppId("16");
		// With "16" stored, the ids "133" and "1000030" are replaced, while "43" is kept.
		assertEquals("16", AppConfig.readAppId("133"));
		assertEquals("16", AppConfig.readAppId("1000030"));
		assertEquals("43", AppConfig.readAppId("43"));
		// With "151" stored, "133" still comes back and PID stays "133"; the last app id and sid
		// read "133" and "0".
		AppConfig.setAppId("151");
		Constants.PID = "133";
		assertEquals("133", AppConfig.readAppId("133"));
		assertEquals("133", Constants.PID);
		assertEquals("133", AppConfig.getLastAppId());
		assertEquals("0", AppConfig.getLastSid());
	}

	@Test
	public void skinTakesThePidColoursAndResetGoesBackToThem() {
		Constants.PID = "16";
		// With no colours stored, getSkinsp loads the colours for PID "16".
		SkinSp.getSkinsp();
		assertArrayEquals(new int[] { 0, 47, 147 }, skin());
		SkinSp.setSkin(1, 2, 3);
		SkinSp.getSkinsp();
		assertArrayEquals(new int[] { 1, 2, 3 }, skin());
		// resetColor drops the stored colours and goes back to those of the current PID.
		SkinSp.resetColor();
		assertArrayEquals(new int[] { 0, 47, 147 }, skin());
		Constants.PID = "999";
		// A PID with no colours of its own gets the fallback 234, 0x4A, 0x3E.
		SkinSp.resetColor();
		assertArrayEquals(new int[] { 234, 0x4A, 0x3E }, skin());
	}

	static int[] skin() {
		return new int[] { SkinSp.SKIN_RED, SkinSp.SKIN_GREEN, SkinSp.SKIN_BLUE };
	}

	@Test
	public void otherStoresKeepTheirValuesAndDefaults() throws Exception {
		assertTrue(UpdateVersionSp.isFirst() && UpdateVersionSp.isFirstLogin());
		// After setFirst, the first-run flag reads false.
		UpdateVersionSp.setFirst();
		UpdateVersionSp.setVersion("2.0.0");
		assertFalse(UpdateVersionSp.isFirst());
		assertEquals("2.0.0", UpdateVersionSp.getVersion());
		assertEquals("2.0.0", UpdateVersionSp.getVersionName());
		SolraLixDragonApp.user.setHasRegist(1);
		// Once the user counts as registered, the version name carries the uid in parentheses.
		assertEquals("2.0.0(" + SolraLixDragonApp.myuserid + ")", UpdateVersionSp.getVersionName());

		assertFalse(LockScreenSp.useLockScreen());
		assertTrue(LockScreenSp.useRandomScreen());
		assertEquals(LockScreenSp.WECHAT_DIALOG, LockScreenSp.getIntroDialogStyle());
		LockScreenSp.setUseLockScreen(true);
		LockScreenSp.setIntroDialogStyle(LockScreenSp.QQ_DIALOG);
		assertTrue(LockScreenSp.useLockScreen());
		// Clearing the lock screen data restores both the off switch and the default dialog style.
		LockScreenSp.clearLockScreenData();
		assertFalse(LockScreenSp.useLockScreen());
		assertEquals(LockScreenSp.WECHAT_DIALOG, LockScreenSp.getIntroDialogStyle());

		AlarmSp.getAlarmsp();
		assertTrue(AlarmSp.getHint());
		AlarmSp.setHint(false);
		assertFalse(AlarmSp.getHint());

		// With no channel stored, the channel reads as -1.
		assertEquals(-1, PublishSp.getChannel());
		PublishSp.setChannel(3);
		assertEquals(3, PublishSp.getChannel());
	}
}
