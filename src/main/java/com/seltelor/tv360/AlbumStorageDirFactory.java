/*
 * Declares how an album name is mapped to its storage directory.
 */
package com.seltelor.tv360;

import java.io.File;

abstract class AlbumStorageDirFactory {
  public abstract File getAlbumStorageDir(String albumName);
}
