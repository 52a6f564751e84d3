package com.openbravo.pos.forms;

import java.util.Properties;

/** The register as seen by its modules: its settings. */
public interface AppView {

	Properties getProperties();
}
