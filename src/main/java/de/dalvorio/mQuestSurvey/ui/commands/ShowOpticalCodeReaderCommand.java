package de.dalvorio.mQuestSurvey.ui.commands;

import java.util.Collection;
import java.util.Collections;

public class ShowOpticalCodeReaderCommand {

	/** The formats the code reader is started with for configuration codes (ZXing names). */
	public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");
}
