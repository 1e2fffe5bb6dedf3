package de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The map key in BindsModule and the string KeyModule adds must both equal
 * ServerSettingsViewModel's fully qualified name, so a rename or move must update both.
 */
public final class ServerSettingsViewModel_HiltModules {
  private ServerSettingsViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @StringKey("de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel")
    public abstract ViewModel binds(ServerSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    public static String provide() {
      return "de.dalvorio.mQuestSurvey._mq.ui.management.settings.pages.server.ServerSettingsViewModel";
    }
  }
}
