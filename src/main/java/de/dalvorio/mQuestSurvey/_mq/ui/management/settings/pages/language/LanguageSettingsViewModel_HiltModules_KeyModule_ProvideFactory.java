package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.language;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LanguageSettingsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder class: the single shared factory is built on the first create() call, and JVM class
   * initialization keeps that thread-safe.
   */
  private static final class InstanceHolder {
    private static final LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LanguageSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
