package com.seltelor.tv360;

import android.os.Environment;

import java.io.File;

/**
 * Keeps an album in the shared pictures folder, where the gallery finds its photos.
 */
class PicturesAlbumDirFactory extends AlbumStorageDirFactory {
	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				albumName);
	}
}
