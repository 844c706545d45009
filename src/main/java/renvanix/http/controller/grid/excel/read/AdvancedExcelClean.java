package renvanix.http.controller.grid.excel.read;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;

/**
 * Rewrites an .xlsx without the cells that hold no value (formatted empty cells) and the rows left
 * without cells, which make large sheets slow to read.
 */
public class AdvancedExcelClean {

	/**
	 * @param inputFile the upload, copied here
	 * @param outputFile gets the cleaned workbook
	 * @param workDir not needed: the parts are rewritten as they are read
	 * @return an upload item over the cleaned workbook, stored beside outputFile
	 */
	public FileItem process(FileItem item, File inputFile, File outputFile, String workDir) throws Exception {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(inputFile));
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFile))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				out.putNextEntry(new ZipEntry(entry.getName()));
				if (entry.getName().startsWith("xl/worksheets/") && entry.getName().endsWith(".xml")) {
					clean(in, out);
				} else {
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
				out.closeEntry();
			}
		}
		DiskFileItem cleaned = new DiskFileItem(item.getFieldName(), item.getContentType(), false, item.getName(), 0, outputFile.getParentFile());
		try (OutputStream os = cleaned.getOutputStream()) {
			Files.copy(outputFile.toPath(), os);
		}
		return cleaned;
	}

	private void clean(InputStream in, OutputStream out) throws Exception {
		XMLInputFactory inputFactory = XMLInputFactory.newInstance();
		inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		// the parser closes its stream at the end, which must not close the zip
		XMLEventReader reader = inputFactory.createXMLEventReader(new FilterInputStream(in) {
			public void close() {
			}
		});
		XMLEventWriter writer = XMLOutputFactory.newInstance().createXMLEventWriter(out, "UTF-8");
		// the events of the open row and cell, written only once they turn out to hold a value
		List<XMLEvent> row = null;
		List<XMLEvent> cell = null;
		boolean rowKept = false;
		boolean cellKept = false;
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			String name = event.isStartElement() ? event.asStartElement().getName().getLocalPart()
					: event.isEndElement() ? event.asEndElement().getName().getLocalPart() : "";
			if (event.isStartElement() && name.equals("row")) {
				row = new ArrayList<XMLEvent>();
				rowKept = false;
			} else if (event.isStartElement() && name.equals("c")) {
				cell = new ArrayList<XMLEvent>();
				cellKept = false;
			} else if (event.isStartElement() && cell != null && (name.equals("v") || name.equals("f") || name.equals("is"))) {
				cellKept = true;
			}
			if (cell != null) {
				cell.add(event);
			} else if (row != null) {
				row.add(event);
			} else {
				writer.add(event);
			}
			if (event.isEndElement() && name.equals("c")) {
				if (cellKept) {
					row.addAll(cell);
					rowKept = true;
				}
				cell = null;
			} else if (event.isEndElement() && name.equals("row")) {
				for (int i = 0; rowKept && i < row.size(); i++) {
					writer.add(row.get(i));
				}
				row = null;
			}
		}
		writer.flush();
	}
}
