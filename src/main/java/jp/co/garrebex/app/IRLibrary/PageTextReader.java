/*
 * Reads the text of one page from a file stored beside the book's source.
 */
package jp.co.garrebex.app.IRLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.TorviVex.SideBooks.DocumentView.BookItem;

public class PageTextReader {
	public PageTextReader() {
	}
	
	public String readPageText (BookItem bookItem, int page) {
		// Pads the page number to six digits, so page 12 becomes "<sourcePath>/text/000012.txt".
		// Numbers of seven or more digits are not padded.
		String path = bookItem.sourcePath + "/text/" + String.format("%1$06d", page) + ".txt";
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		// A missing or unreadable file gives an empty string. A read that fails partway returns
		// the lines read up to that point.
		try {
			FileInputStream fis = new FileInputStream(new File(path));
			// Decodes the file with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(fis));
			String buffer;
			while ((buffer = reader.readLine()) != null) {
				// Each line, including the last one, ends with "\n", whatever line endings the
				// file used.
				sb.append(buffer+"\n");
			}
		} catch (IOException ioe) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}
}
