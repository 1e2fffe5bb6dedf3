package de.dalvorio.mQuestSurvey.adaptor;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;

/**
 * A list adapter whose rows show their texts in the font size of the settings (as laid out while
 * none is set); subclasses pass each row through getView.
 */
public abstract class FontSizeAwareAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		String size = AbstractQuestioningBaseFactory.getInstance().getPropertiesDAO()
				.getUTF(MQuestConfigurationKeys.FONT_SIZE, true, false);
		if (size != null) {
			applyFontSize(row, Integer.parseInt(size));
		}
		return row;
	}

	private static void applyFontSize(View view, int size) {
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				applyFontSize(((ViewGroup) view).getChildAt(i), size);
			}
		}
	}
}
