package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Dagger rejects a null from a @Provides method here; the key is a string literal, so as
    // written this check cannot fail.
    return Preconditions.checkNotNullFromProvides(ServerSettingsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServerSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
