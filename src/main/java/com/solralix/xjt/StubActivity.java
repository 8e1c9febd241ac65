/*
 * Builds the fragment by reflection and places it in the content view.
 */
package com.solralix.xjt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the fragment named by the extra "fragmentclass", built through its (Bundle) constructor
 * with the extra "bundle".
 */
public class StubActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("fragmentclass");
		Fragment fragment;
		try {
			// getConstructor finds only public constructors, so the class needs a public
			// constructor that takes a Bundle. Any failure, including a missing "fragmentclass"
			// extra, ends in a RuntimeException.
			fragment = (Fragment) fragmentClass.getConstructor(Bundle.class).newInstance(getIntent().getBundleExtra("bundle"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
