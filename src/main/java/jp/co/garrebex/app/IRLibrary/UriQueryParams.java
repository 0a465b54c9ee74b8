/*
 * Parses a link URI into login and target fields. Query values are read only when the host is one
 * of two fixed hosts and a non-empty server parameter is present; otherwise every field keeps its
 * default.
 */
package jp.co.garrebex.app.IRLibrary;

import android.net.Uri;

import java.net.URLDecoder;

public class UriQueryParams {
	public String server = "";
	public String user = "";
	public String password = "";
	public String folder = "";
	public String version = "0";
	public String fileName = "";
	public int pageNumber = 0;
	public boolean showTitle = true;
	public boolean plainIdEnabled = false;
	public int guestFlag = 0;
	public boolean useFolderRoot = true;
	public boolean folderMode = false;
	public String folderId = "0";
	public UriQueryParams(Uri uri) {
    	String host = uri.getHost();
    	if (host != null && (host.equals("open.backshelf.jp") || host.equals("open.q-asp.com"))) {
        	this.server = uri.getQueryParameter("server") == null ? "" : uri.getQueryParameter("server");
    	}
    	if (!server.equals("")) {
    		// server always ends with a slash, so a value ending in lib becomes lib/.
    		if (!server.endsWith("/")) {
    			server = server + "/";
    		}
        	this.user = uri.getQueryParameter("user") == null ? "" : uri.getQueryParameter("user");
        	this.password = uri.getQueryParameter("pass") == null ? "" : uri.getQueryParameter("pass");
        	String add = uri.getQueryParameter("add") == null ? "" : uri.getQueryParameter("add");
        	this.folder = uri.getQueryParameter("folder") == null ? "" : uri.getQueryParameter("folder");
        	this.fileName = uri.getQueryParameter("file") == null ? "" : uri.getQueryParameter("file");
        	String plainid = uri.getQueryParameter("plainid") == null ? "" : uri.getQueryParameter("plainid");
    		// A non-numeric page leaves pageNumber at 0.
    		try {
    			this.pageNumber = uri.getQueryParameter("page") == null ? 0 : Integer.parseInt(uri.getQueryParameter("page"));
    		}
    		catch (NumberFormatException e) {
    		}
    		try {
    			// Only user is URL-decoded, and a decoding failure keeps the raw value.
    			this.user = URLDecoder.decode(this.user, "utf-8");
    		}
    		catch (Exception e) {
    			
    		}
    		// No user means guest access: user becomes GUEST, the password is dropped and
    		// guestFlag is 1.
    		if (this.user.equals("")) {
    			this.user = "GUEST";
    			this.password = "";
    			this.guestFlag = 1;
    		}
    		// add=true, in any case, turns showTitle off.
    		if (add.equalsIgnoreCase("true")) {
    			this.showTitle = false;
    		}
    		if (plainid.equalsIgnoreCase("true")) {
    			this.plainIdEnabled = true;
    		}
    		// folder=folder switches to folder mode with an empty folder name.
    		if (this.folder.equalsIgnoreCase("folder")) {
    			this.folder = "";
    			this.folderMode = true;
    		}
    		// Any file parameter turns off useFolderRoot.
    		if (!this.fileName.equals("")) {
    			this.useFolderRoot = false;
    		}
    	}
	}
}
