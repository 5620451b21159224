/*
 * FileProvider subclass with no changes, usable under its own manifest name.
 */
package com.renranex.xsupport.provider;

import androidx.core.content.FileProvider;

public class FileProviderAdapter extends FileProvider {

}
