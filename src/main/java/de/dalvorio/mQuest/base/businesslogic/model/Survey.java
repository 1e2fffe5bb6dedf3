package de.dalvorio.mQuest.base.businesslogic.model;

public class Survey {
}
