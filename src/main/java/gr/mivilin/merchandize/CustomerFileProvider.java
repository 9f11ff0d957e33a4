/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package gr.mivilin.merchandize;

import androidx.core.content.FileProvider;

public class CustomerFileProvider extends FileProvider {
}
