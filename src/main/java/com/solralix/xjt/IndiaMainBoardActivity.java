/*
 * Launches the same board as MainBoardActivity and adds nothing of its own.
 */
package com.solralix.xjt;

public class IndiaMainBoardActivity extends MainBoardActivity {
}
