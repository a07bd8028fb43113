// Stand-in for the cloud SDK: the file store, kept in a local folder (LocalCloud.fileOf).
package com.accloud.service;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.ProgressCallback;
import com.accloud.cloudservice.VoidCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file belongs to the user who first uploads it; others may overwrite it only with public write
 * access and fetch its URL only with public read access. Files found in the folder without an
 * uploader here are public. Errors: 3001 not logged in (upload), 3002 no such file, 3003 no
 * permission, 3013 the file could not be read or written.
 */
public class ACFileMgr {

	public void uploadFile(final ACFileInfo file, final ProgressCallback progress, VoidCallback callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<Void>() {
			@Override
			public Void run() throws ACException {
				LocalCloud.Account user = LocalCloud.user();
				String key = file.bucket + "/" + file.name;
				LocalCloud.Owner owner = LocalCloud.owners.get(key);
				if (owner != null && owner.userId != user.id && !owner.publicWrite) {
					throw new ACException(LocalCloud.NO_PERMISSION, "not yours: " + key);
				}
				File target = LocalCloud.fileOf(file.bucket, file.name);
				try {
					byte[] data = file.data;
					if (data == null) {
						if (file.path == null || !new File(file.path).isFile()) {
							throw new ACException(LocalCloud.NOT_FOUND, "no file " + file.path);
						}
						data = Files.readAllBytes(new File(file.path).toPath());
					}
					target.getParentFile().mkdirs();
					Files.write(target.toPath(), data);
				} catch (IOException e) {
					throw new ACException(LocalCloud.IO_ERROR, e.getMessage());
				}
				if (owner == null) {
					owner = new LocalCloud.Owner();
					owner.userId = user.id;
					LocalCloud.owners.put(key, owner);
				}
				if (file.acl != null) {
					owner.publicRead = file.acl.publicRead;
					owner.publicWrite = file.acl.publicWrite;
				}
				if (progress != null) {
					LocalCloud.post(new Runnable() {
						@Override
						public void run() {
							progress.progress(100);
						}
					});
				}
				return null;
			}
		});
	}

	/** Answers the file's URL (a file: URL, which does not expire whatever expireTime says). */
	public void getDownloadUrl(final ACFileInfo file, long expireTime, PayloadCallback<String> callback) {
		LocalCloud.answer(callback, new LocalCloud.Call<String>() {
			@Override
			public String run() throws ACException {
				File stored = LocalCloud.fileOf(file.bucket, file.name);
				if (!stored.isFile()) {
					throw new ACException(LocalCloud.NOT_FOUND, "no file " + file.bucket + "/" + file.name);
				}
				LocalCloud.Owner owner = LocalCloud.owners.get(file.bucket + "/" + file.name);
				if (owner != null && !owner.publicRead && (LocalCloud.current == null || LocalCloud.current.id != owner.userId)) {
					throw new ACException(LocalCloud.NO_PERMISSION, "not readable: " + file.name);
				}
				return stored.toURI().toString();
			}
		});
	}
}
