/*
 * Holds a server listing of a parent item and lists of folders, repositories and files. getItems
 * merges repositories and folders.
 */
package com.mibetec.reply;

import java.util.ArrayList;
import java.util.List;

public class Content extends ServerItem {
	private ServerItem Parent;
	private List<ServerItem> Folders;
	private List<Repository> Repositories;
	private List<File> Files;

	public ServerItem getParent() {
		return Parent;
	}

	public void setParent(ServerItem parent) {
		this.Parent = parent;
	}

	public List<ServerItem> getFolders() {
		return Folders;
	}

	public void setFolders(List<ServerItem> folders) {
		this.Folders = folders;
	}

	public List<Repository> getRepositories() {
		return Repositories;
	}

	public void setRepositories(List<Repository> repositories) {
		this.Repositories = repositories;
	}

	public List<File> getFiles() {
		return Files;
	}

	public void setFiles(List<File> files) {
		this.Files = files;
	}

	public List<ServerItem> getItems() {
		// Repositories come first, then folders, and files are left out. Both lists must be
		// non-null, or the constructor or addAll throws NullPointerException.
		List<ServerItem> items = new ArrayList<ServerItem>(Repositories);
		items.addAll(Folders);
		return items;
	}

}
