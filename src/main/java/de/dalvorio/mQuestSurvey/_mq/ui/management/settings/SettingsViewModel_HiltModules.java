package de.dalvorio.mQuestSurvey._mq.ui.management.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * The map key in BindsModule and the string KeyModule adds must both equal SettingsViewModel's
 * fully qualified name, so a rename or move must update both.
 */
public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @StringKey("de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsViewModel")
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    public static String provide() {
      return "de.dalvorio.mQuestSurvey._mq.ui.management.settings.SettingsViewModel";
    }
  }
}
