// Stand-in for the portal's web API: uploaded and exported files. import-file joins the chunks of an
// upload under one path; imports read the rows of an uploaded .csv, .txt, .xls or .xlsx file; an export
// writes its file (csv, txt, xls or xlsx), lists it in "downloads" (the download section) and serves it
// at /files/<name>.
package portal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class Files {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private Files() {
    }

    static void register(ApiServer s) {
        s.on("import-file", Files::importFile);
    }

    /**
     * One chunk of an upload (parts session_id, first_chunk, last_chunk, filename, file): the first
     * chunk starts a new file, each later one is appended to the path the previous reply gave.
     */
    static Object importFile(Request r) {
        r.user();
        Request.Part part = r.file("file");
        if (part == null) {
            throw Reply.stop(Reply.error("Please choose a file"));
        }
        String path;
        byte[] data = part.bytes();
        if ("1".equals(r.field("first_chunk"))) {
            // the app names each chunk NNN_<file name>
            String name = part.filename().replaceFirst("^\\d{3}_", "");
            path = "imports/" + LocalDateTime.now().format(STAMP) + r.store().files().size() + "_" + name;
        } else {
            path = r.field("filename");
            byte[] before = r.store().files().get(path);
            if (before == null) {
                throw Reply.stop(Reply.error("The upload of " + path + " was not started"));
            }
            byte[] joined = new byte[before.length + data.length];
            System.arraycopy(before, 0, joined, 0, before.length);
            System.arraycopy(data, 0, joined, before.length, data.length);
            data = joined;
        }
        r.store().files().put(path, data);
        Map<String, Object> reply = Reply.ok("1".equals(r.field("last_chunk")) ? "File uploaded" : "Chunk uploaded");
        reply.put("path", path);
        return reply;
    }

    /**
     * The rows of an uploaded file, each a list of cells: .csv cells split at commas, .txt at commas or
     * tabs, .xls and .xlsx from the first sheet. Blank rows are left out; an unknown path stops the
     * request with an error.
     */
    public static List<List<String>> rows(Store store, String path) {
        byte[] data = store.files().get(path);
        if (data == null) {
            throw Reply.stop(Reply.error("File not found: " + path));
        }
        List<List<String>> rows = new ArrayList<>();
        String type = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (type.equals("xls") || type.equals("xlsx")) {
            try (Workbook book = WorkbookFactory.create(new ByteArrayInputStream(data))) {
                DataFormatter format = new DataFormatter();
                for (Row row : book.getSheetAt(0)) {
                    List<String> cells = new ArrayList<>();
                    for (int i = 0; i < Math.max(row.getLastCellNum(), 0); i++) {
                        Cell cell = row.getCell(i);
                        // phone numbers are whole numbers: no exponent
                        boolean whole = cell != null && cell.getCellType() == CellType.NUMERIC
                                && cell.getNumericCellValue() == Math.rint(cell.getNumericCellValue());
                        cells.add(whole ? String.valueOf((long) cell.getNumericCellValue()) : format.formatCellValue(cell).trim());
                    }
                    add(rows, cells);
                }
            } catch (IOException e) {
                throw Reply.stop(Reply.error("The file could not be read"));
            }
        } else {
            for (String line : new String(data, StandardCharsets.UTF_8).split("\\r?\\n")) {
                List<String> cells = new ArrayList<>();
                for (String cell : line.split(type.equals("txt") ? "[,\\t]" : ",", -1)) {
                    cells.add(cell.trim().replaceAll("^\"|\"$", ""));
                }
                add(rows, cells);
            }
        }
        return rows;
    }

    private static void add(List<List<String>> rows, List<String> cells) {
        if (cells.stream().anyMatch(c -> !c.isEmpty())) {
            rows.add(cells);
        }
    }

    /**
     * Writes an export of the type (csv, txt, xls or xlsx) with a header row and the rows, and lists it
     * in the user's download section with the details (the keys of DownloadSection.Details, e.g.
     * "Download Type", "Title"). Returns its row of "downloads".
     */
    public static Map<String, Object> export(Request r, String type, Map<String, Object> details,
                                             List<String> header, List<List<Object>> rows) {
        Map<String, Object> user = r.user();
        type = type.toLowerCase(Locale.ROOT);
        List<List<Object>> all = new ArrayList<>();
        all.add(new ArrayList<>(header));
        all.addAll(rows);
        byte[] data;
        if (type.equals("xls") || type.equals("xlsx")) {
            try (Workbook book = type.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
                 ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                Sheet sheet = book.createSheet();
                for (int i = 0; i < all.size(); i++) {
                    Row row = sheet.createRow(i);
                    for (int j = 0; j < all.get(i).size(); j++) {
                        row.createCell(j).setCellValue(String.valueOf(all.get(i).get(j)));
                    }
                }
                book.write(out);
                data = out.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (type.equals("csv") || type.equals("txt")) {
            StringBuilder text = new StringBuilder();
            for (List<Object> row : all) {
                List<String> cells = new ArrayList<>();
                for (Object cell : row) {
                    String s = String.valueOf(cell);
                    cells.add(type.equals("csv") && s.matches(".*[,\"\\n].*") ? "\"" + s.replace("\"", "\"\"") + "\"" : s);
                }
                text.append(String.join(type.equals("csv") ? "," : "\t", cells)).append('\n');
            }
            data = text.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            throw Reply.stop(Reply.error("Please select a file type"));
        }
        String name = details.get("Download Type") + "_" + LocalDateTime.now().format(STAMP)
                + r.store().files().size() + "." + type;
        r.store().files().put("exports/" + name, data);
        Map<String, Object> download = new LinkedHashMap<>();
        download.put("user_id", user.get("id"));
        download.put("file_path", r.origin() + "/files/" + name);
        download.put("details", details);
        download.put("download", 0);
        download.put("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return r.store().insert("downloads", download);
    }
}
