/*
 * Inherits all of its behaviour unchanged from the support library FileProvider.
 */
package isoft.matrix.gallery.utility;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
