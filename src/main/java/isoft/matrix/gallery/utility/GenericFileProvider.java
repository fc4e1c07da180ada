package isoft.matrix.gallery.utility;

public class GenericFileProvider extends android.support.v4.content.FileProvider {

}
