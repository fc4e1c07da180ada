/*
 * SQLite store, at schema version 2, for hidden photos, memory albums, video paths and other
 * tables. Every accessor opens the writable database and closes it before returning.
 * getHiddenImages matches rows of tblhideimg against entries in the internal .ENCFOLDER directory
 * and groups the photos into Folder objects by parent directory name. getMemories groups
 * tblmemoriesimg rows into MemoryGroup albums by name and deletes rows whose file is gone.
 */
package isoft.matrix.gallery.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import isoft.matrix.gallery.model.Folder;
import isoft.matrix.gallery.model.MemoryGroup;

import java.io.File;
import java.util.ArrayList;

public final class GalleryDatabase extends SQLiteOpenHelper {

	private final Context context;

	public GalleryDatabase(Context context) {
		super(context, "AthhGallery", null, 2);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tblpassword(id INTEGER PRIMARY KEY AUTOINCREMENT ,pwd TEXT, squestion TEXT, sanswer TEXT )");
		db.execSQL("CREATE TABLE tblhideimg(idimg INTEGER PRIMARY KEY AUTOINCREMENT ,image TEXT, location TEXT )");
		db.execSQL("CREATE TABLE tablekey(id INTEGER UNIQUE PRIMARY KEY , aes_key TEXT )");
		db.execSQL("CREATE TABLE tablevideo(idvideo INTEGER UNIQUE PRIMARY KEY , imagepath TEXT )");
		db.execSQL("CREATE TABLE tblmemoriesimg(mid INTEGER PRIMARY KEY AUTOINCREMENT ,mname TEXT, mpath TEXT )");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all five tables and recreates them empty, so stored rows do not
		// survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS tblpassword");
		db.execSQL("DROP TABLE IF EXISTS tblhideimg");
		db.execSQL("DROP TABLE IF EXISTS tablekey");
		db.execSQL("DROP TABLE IF EXISTS tablevideo");
		db.execSQL("DROP TABLE IF EXISTS tblmemoriesimg");

		onCreate(db);
	}

	public final ArrayList<Folder> getHiddenImages() {
		ArrayList<Folder> folders = new ArrayList<Folder>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM tblhideimg", null);

		// An empty table skips the loop and returns an empty list.
		if (c.getCount() > 0 && c.moveToFirst()) {

			while (!c.isAfterLast()) {

				try {
					String strLocation = c.getString(c.getColumnIndex("location"));
					String strhideimg = c.getString(c.getColumnIndex("image"));

					File fImg = new File(strhideimg);

					String filesPath = context.getFilesDir().toString();
					File file = new File(filesPath + "/.ENCFOLDER/");

					Integer folderNumber = 0;

					// folderNumber is the matching index plus one, so 0 means no folder yet. With
					// "Camera" at index 0, the photo /x/Camera/a.jpg gives 1.
					for (int i = 0; i < folders.size(); i++) {
						try {
							if (folders.get(i).folderName.equals(fImg.getParentFile().getName())) {
								folderNumber = i + 1;
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							c.moveToNext();
							continue;
						}
					}

					ArrayList<String> dImages = new ArrayList<String>();
					ArrayList<String> eImages = new ArrayList<String>();
					ArrayList<String> locations = new ArrayList<String>();

					Folder folder = new Folder();
					folder.imagePath = strhideimg;
					folder.location = strLocation;
					folder.folderName = fImg.getParentFile().getName();

					if (file.isDirectory()) {
						File[] enclist = file.listFiles();

						for (int i = 0; i < enclist.length; i++) {
							// A row matches an .ENCFOLDER entry when the last name in its location
							// equals that entry's name. For example, location ".../abc" with image
							// ".../Camera/a.jpg" gives encryptedPath ".ENCFOLDER/abc/a.jpg".
							if (strLocation != null && new File(strLocation).getName().equals(enclist[i].getName())) {
								// The copy keeps the photo's name in the folder named after its encrypted file.
								folder.encryptedPath = new File(enclist[i], fImg.getName()).getAbsolutePath();

								dImages.add(strhideimg);
								eImages.add(folder.encryptedPath);
								locations.add(strLocation);
							}
						}
					} else {
						// Without the directory, the folder keeps empty path lists.
						folder.encryptedPath = "";
					}

					folder.paths = locations;
					folder.encryptedPaths = eImages;
					// images and encryptedPaths are the same list object, so appending to one also
					// grows the other.
					folder.images = eImages;

					// A photo of a folder already listed joins that folder.
					if (folderNumber != 0) {
						// Merging appends this photo's lists to the earlier folder; its own Folder
						// object is dropped.
						folders.get(folderNumber - 1).paths.addAll(locations);
						folders.get(folderNumber - 1).images.addAll(eImages);
					} else
					folders.add(folder);

				} catch (Exception e) {
					e.printStackTrace();
					c.moveToNext();
				}
				// Each pass advances the cursor once, moving to the next row.
				c.moveToNext();
			}
		}

		db.close();
		return folders;
	}

	public final void addVideoPath(String path) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("imagepath", path);

		// The idvideo column is an INTEGER PRIMARY KEY, so omitting it lets SQLite assign the next
		// rowid.
		db.insert("tablevideo", null, values);
		db.close();
	}

	public final void addHiddenImage(String image, String location) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("image", image);
		values.put("location", location);

		// Duplicate image and location pairs are inserted as separate rows.
		db.insert("tblhideimg", null, values);
		db.close();
	}

	public final ArrayList<MemoryGroup> getMemories() {
		ArrayList<MemoryGroup> memoryGroupsList = new ArrayList<MemoryGroup>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.rawQuery("SELECT * FROM tblmemoriesimg", null);

		if (c.getCount() > 0 && c.moveToFirst()) {

			String albumName;
			ArrayList<String> albumImages;

			// Index of the album found by the last name search; only read when that search
			// succeeded.
			int currentSelectedPos = -1;

			while (!c.isAfterLast()) {

				try {

					albumName = c.getString(c.getColumnIndex("mname"));
					String imageUrl = c.getString(c.getColumnIndex("mpath"));

					// Entries whose file no longer exists are removed
					if (!new File(imageUrl).exists()) {
						// Rows whose file is missing are deleted from the table, so they also
						// disappear from later calls.
						db.delete("tblmemoriesimg", "mpath=?", new String[]{imageUrl});
						c.moveToNext();
						continue;
					}
					Integer isSelectedAlbum = 0;

					try {

						for (int y = 0; y < memoryGroupsList.size(); y++) {
							try {
								if (memoryGroupsList.get(y).name.equals(albumName)) {
									isSelectedAlbum = 1;
									currentSelectedPos = y;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								c.moveToNext();
								continue;
							}
						}

						// Albums keep the order in which they first appear. Rows (Trip,a),
						// (Home,b), (Trip,c) give Trip:[a,c] and Home:[b].
						if (isSelectedAlbum != 0) {
							albumImages = new ArrayList<String>();
							// A new list is built holding the old paths plus this one, and it
							// replaces the album's list.
							albumImages.addAll(memoryGroupsList.get(currentSelectedPos).paths);
							albumImages.add(imageUrl);
							memoryGroupsList.get(currentSelectedPos).paths = albumImages;
						} else {
							albumImages = new ArrayList<String>();
							albumImages.add(imageUrl);
							
							MemoryGroup objMem = new MemoryGroup();
							objMem.paths = albumImages;
							objMem.name = albumName;
							memoryGroupsList.add(objMem);
						}
					} catch (Exception e) {
						e.printStackTrace();
						c.moveToNext();
					}
				} catch (Exception e) {
					e.printStackTrace();
					c.moveToNext();
				}
				c.moveToNext();
			}

		}
		db.close();

		return memoryGroupsList;
	}

	public final void addMemory(String name, String path) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mname", name);
		values.put("mpath", path);

		// No uniqueness applies, so adding the same name and path twice lists that path twice in
		// the album.
		db.insert("tblmemoriesimg", null, values);
		db.close();
	}
}
