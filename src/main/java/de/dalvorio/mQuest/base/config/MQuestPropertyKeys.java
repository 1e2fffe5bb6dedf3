/*
 * A string constant naming one entry of the element properties map.
 */
package de.dalvorio.mQuest.base.config;

/**
 * Keys of element properties.
 */
public class MQuestPropertyKeys {

	public static final String CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA = "client_question_dn_custom_grid_camera";
}
