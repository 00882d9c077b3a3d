/*
 * Handles the user's pick from the list of repeat choices built by RemindUtils.showRemindChoices.
 * Ids 0 to 4 apply the reminder right away through RemindUtils.setRemindForNotes. Id 5 first opens
 * a custom-repeat dialog and applies the reminder only when that dialog reports a CustomRemind.
 * The listener carries everything that call needs, including the RemindUtils whose calendar
 * already holds the chosen time, and it closes the choice dialog after any pick.
 */
package com.syvitia.android.note.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.ui.main.dialog.DialogRepeatCustom;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.ui.setting.dialog.SettingChooseDialog;
import com.syvitia.app.framework.util.DialogUtil;

import java.util.List;

final class ChooseRemindListener implements SettingChooseDialog.ChooseListener {
	private final RemindUtils remindUtils;
	private final Context context;
	private final List notes;
	private final AlarmManager alarmManager;
	private final SettingChooseDialog chooseDialog;

	@Override
	public final void onChoose(SettingChooseInfo chooseInfo) {
		RemindUtils remindUtils = this.remindUtils;
		Context context = this.context;
		List notes = this.notes;
		AlarmManager alarmManager = this.alarmManager;
		SettingChooseDialog chooseDialog = this.chooseDialog;
		// Ids match the entries added in showRemindChoices: 0 once, then every day, week, month
		// and year for 1 to 4, and 5 custom.
		switch (chooseInfo.id) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// No CustomRemind is passed, so applyRemind builds a fresh one whose type is this
				// id.
				remindUtils.setRemindForNotes(context, notes, alarmManager, chooseInfo.id, null);
				break;
			case 5:
				// custom repeat: let the user configure it first
				final int id = chooseInfo.id;
				DialogRepeatCustom dialogRepeatCustom = new DialogRepeatCustom(context);
				dialogRepeatCustom.setCallBack(new DialogRepeatCustom.RepeatCustomListener() {
					@Override
					public void onRepeatCustom(CustomRemind CustomRemind) {
						remindUtils.setRemindForNotes(context, notes, alarmManager, id, CustomRemind);
					}
				});
				// The dialog is created only when this instance has none yet.
				if (dialogRepeatCustom.dialog == null) {
					dialogRepeatCustom.dialog = DialogUtil.createDialog(dialogRepeatCustom.getContext(), dialogRepeatCustom, false);
				}
				dialogRepeatCustom.dialog.getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
				// Clearing these two flags lets the window take focus and interact with the soft
				// keyboard.
				dialogRepeatCustom.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				dialogRepeatCustom.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				dialogRepeatCustom.dialog.setCancelable(true);
				dialogRepeatCustom.dialog.show();
				break;
			default:
				break;
		}
		// Runs for every id, including 5, whose reminder is set later and only if the custom
		// dialog calls back.
		chooseDialog.dismiss();
	}

	public ChooseRemindListener(RemindUtils remindUtils, Context context, List notes, AlarmManager alarmManager, SettingChooseDialog chooseDialog) {
		this.remindUtils = remindUtils;
		this.context = context;
		this.notes = notes;
		this.alarmManager = alarmManager;
		this.chooseDialog = chooseDialog;
	}
}
