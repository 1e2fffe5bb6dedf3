package de.dalvorio.mQuest.base.businesslogic.impl;

import java.util.HashMap;

/**
 * The values a template (mustache) is rendered with, by name.
 */
public class TemplateCoreContext extends HashMap<String, Object> {
}
