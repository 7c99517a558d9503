/*
 * Empty serializable type that the transfer methods accept as their first argument.
 */
package com.tallato.eem.gui.datasource;

import java.io.Serializable;

public class DataSource implements Serializable {
}
