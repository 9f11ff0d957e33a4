/*
 * Holds fallback values for configuration settings. Three configuration strings default to null,
 * and all four number formats (value, quantity, discount and price) share
 * FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT.
 */
package gr.mivilin.configuration;

import gr.mivilin.usageclasses.FormatFunctions;

/**
 *         Base class to hold configuration types default values
 */
class ConfigurationDefaultValues {
    protected static final String cusActionsInvoicesListConfigXML = null;
    protected static final String customersMediaSQL = null;
    protected static final String salesConfig = null;

    protected static final String formatValue = FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
    protected static final String formatQty = FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
    protected static final String formatDisc = FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;
    protected static final String formatPrice = FormatFunctions.DEFAULT_SIEBEN_DECIMALFORMAT;

}
