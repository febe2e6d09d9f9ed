// Stand-in for the portal's web API: what the management screens list and change. Masks
// (mask-management, create-mask, edit-mask, remove-mask), SMS templates (sms-templates,
// add-sms-template, remove-sms-template), voices (voice-management, create-voice, edit-voice,
// remove-voice) and the saved files of file-to-SMS (saved-file-management, edit-saved-file,
// remove-saved-file). An admin sees and changes every mask and voice, a user only their own. A
// user's new mask or voice waits for an admin's approval. Uploaded letter heads, documents and
// audio are kept in the store's files under masks/ and voices/, and the row keeps the file name.
package portal;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * register() ties each route to a handler; the list routes go through visible(), and each edit or
 * remove routes through owned(), which stops the request unless the row belongs to the caller or
 * the caller is an admin on masks or voices. remove() checks every id before it deletes any, so
 * one bad id leaves all rows in place. saveMask() and saveVoice() serve both create, which is
 * given a null row, and edit. They gather every error and return them before changing anything,
 * then set the admin-only fields, which include the operator servers and rates that info() turns
 * into JSON. keep() names each upload after the current count of stored files, and a mask saved as
 * default clears the default flag on its owner's other masks.
 */
final class ManagementApi {
    private static final String[] OPERATORS = {"jazz", "zong", "warid", "ufone", "telenor", "sco"};

    private ManagementApi() {
    }

    static void register(ApiServer s) {
        s.on("mask-management", r -> Reply.page(r, "masks", visible(r, "masks"), r.field("search_keyword"), "name", "username"));
        s.on("create-mask", r -> saveMask(r, null));
        s.on("edit-mask", r -> saveMask(r, owned(r, "masks", r.field("mask_id"))));
        s.on("remove-mask", r -> remove(r, "masks", List.of(r.field("mask_id")), "Mask removed successfully"));
        s.on("sms-templates", r -> Reply.page(r, "sms_templates", visible(r, "templates"), r.field("search_keyword"), "title", "message"));
        s.on("add-sms-template", ManagementApi::addTemplate);
        s.on("remove-sms-template", r -> remove(r, "templates", List.of(r.field("sms_template_id")), "Template removed successfully"));
        s.on("voice-management", r -> Reply.page(r, "voices", visible(r, "voices"), r.field("search_keyword"), "title", "username"));
        s.on("create-voice", r -> saveVoice(r, null));
        s.on("edit-voice", r -> saveVoice(r, owned(r, "voices", r.field("voice_id"))));
        s.on("remove-voice", r -> remove(r, "voices", Arrays.asList(r.field("voice_ids").split(",")), "Voice removed successfully"));
        s.on("saved-file-management", r -> Reply.page(r, "files", visible(r, "file_to_sms_files"), r.field("search_keyword"),
                "filename", "original_name", "description"));
        s.on("edit-saved-file", ManagementApi::editSavedFile);
        s.on("remove-saved-file", r -> remove(r, "file_to_sms_files", List.of(r.field("id")), "File removed successfully"));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static boolean admin(Map<String, Object> user) {
        return Store.same(user.get("is_admin"), 1);
    }

    /** Whether the user sees and changes every row of the table: an admin every mask and voice. */
    private static boolean all(Map<String, Object> user, String table) {
        return admin(user) && (table.equals("masks") || table.equals("voices"));
    }

    /** The rows of the table that the user sees. */
    private static List<Map<String, Object>> visible(Request r, String table) {
        Map<String, Object> me = r.user();
        return all(me, table) ? r.store().table(table) : r.store().where(table, "user_id", me.get("id"));
    }

    /** The row with the id, when the user may change it; else the request stops with an error. */
    private static Map<String, Object> owned(Request r, String table, String id) {
        Map<String, Object> me = r.user();
        Map<String, Object> row = id.isBlank() ? null : r.store().find(table, id.trim());
        if (row == null || !(Store.same(row.get("user_id"), me.get("id")) || all(me, table))) {
            throw Reply.stop(Reply.error("The selected item was not found"));
        }
        return row;
    }

    private static Object remove(Request r, String table, List<String> ids, String message) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids) {
            rows.add(owned(r, table, id));
        }
        for (Map<String, Object> row : rows) {
            r.store().delete(table, row.get("id"));
        }
        return Reply.ok(message);
    }

    /** Keeps an uploaded file under the folder and returns the name the row keeps. */
    private static String keep(Request r, Request.Part part, String folder) {
        String name = (r.store().files().size() + 1) + "_" + part.filename();
        r.store().files().put(folder + "/" + name, part.bytes());
        return name;
    }

    private static Object saveMask(Request r, Map<String, Object> mask) {
        Map<String, Object> me = r.user();
        List<String> errors = new ArrayList<>();
        String name = r.field("name").trim();
        if (name.isEmpty()) {
            errors.add("The name field is required.");
        }
        for (Map<String, Object> other : r.store().table("masks")) {
            if (other != mask && name.equalsIgnoreCase(String.valueOf(other.get("name")))) {
                errors.add("The name has already been taken.");
            }
        }
        if (mask == null && r.file("letter_head") == null) {
            errors.add("The letter head field is required.");
        }
        if (r.files("documents").size() > 5) {
            errors.add("The documents may not have more than 5 items.");
        }
        Map<String, Object> owner = mask == null ? me : r.store().find("users", mask.get("user_id"));
        if (admin(me)) {
            if (!r.field("type").equals("1") && !r.field("type").equals("3")) {
                errors.add("The type must be 1 (branded) or 3 (short code).");
            }
            if (r.field("assign_users").equals("1")) {
                owner = r.store().find("users", r.field("user_id").trim());
                if (owner == null) {
                    errors.add("Please select the user to assign the mask to.");
                }
            } else {
                owner = me;
            }
            for (String operator : OPERATORS) {
                if (!r.field(operator + "_rate").trim().matches("(\\d+(\\.\\d+)?)?")) {
                    errors.add("The " + operator + " rate must be a number.");
                }
            }
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        boolean created = mask == null;
        if (created) {
            mask = new LinkedHashMap<>();
            mask.put("type", 1);
            mask.put("approve", 0);
            mask.put("promotions", 0);
            mask.put("signature", null);
            mask.put("info", null);
        }
        mask.put("name", name);
        mask.put("user_id", owner.get("id"));
        mask.put("username", owner.get("username"));
        mask.put("default", r.field("default").equals("1") ? 1 : 0);
        if (r.file("letter_head") != null) {
            mask.put("letter_head", keep(r, r.file("letter_head"), "masks/letter_heads"));
        }
        if (!r.files("documents").isEmpty()) {
            List<String> documents = new ArrayList<>();
            for (Request.Part part : r.files("documents")) {
                documents.add(keep(r, part, "masks/documents"));
            }
            mask.put("documents", documents);
        }
        if (admin(me)) {
            mask.put("type", Integer.parseInt(r.field("type")));
            mask.put("signature", r.field("signature").isBlank() ? null : r.field("signature").trim());
            mask.put("approve", r.field("approve").equals("1") ? 1 : 0);
            mask.put("promotions", r.field("promotions").equals("1") ? 1 : 0);
            mask.put("info", r.field("default_server").equals("1") ? null : info(r, true));
        }
        if (created) {
            mask.put("created_at", now());
            r.store().insert("masks", mask);
        }
        if (Store.same(mask.get("default"), 1)) {
            for (Map<String, Object> other : r.store().where("masks", "user_id", owner.get("id"))) {
                if (other != mask) {
                    other.put("default", 0);
                }
            }
        }
        return Reply.ok(created ? "Mask created successfully" : "Mask updated successfully");
    }

    /** The JSON text of a mask's or voice's operators: {"server":{jazz..sco},"rates":{..}}. */
    private static String info(Request r, boolean rates) {
        Map<String, Object> servers = new LinkedHashMap<>();
        Map<String, Object> rateMap = new LinkedHashMap<>();
        for (String operator : OPERATORS) {
            servers.put(operator, (long) Store.num(r.field(operator + "_server")));
            if (rates) {
                rateMap.put(operator, Store.num(r.field(operator + "_rate")));
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("server", servers);
        info.put("rates", rateMap);
        return ApiServer.GSON.toJson(info);
    }

    /** A template's file_name, when given, is a file uploaded through import-file, kept with it. */
    private static Object addTemplate(Request r) {
        Map<String, Object> me = r.user();
        List<String> errors = new ArrayList<>();
        for (String name : new String[]{"title", "message"}) {
            if (r.field(name).isBlank()) {
                errors.add("The " + name + " field is required.");
            }
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        String file = r.field("file_name").trim();
        if (!file.isEmpty()) {
            Files.rows(r.store(), file);
        }
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("user_id", me.get("id"));
        template.put("title", r.field("title").trim());
        template.put("message", r.field("message"));
        template.put("file_name", file.isEmpty() ? null : file);
        template.put("created_at", now());
        r.store().insert("templates", template);
        return Reply.ok("Template created successfully");
    }

    /**
     * A voice is an audio file (part "audio", mp3 or wav) or a text read out (text_to_speech); a
     * new one needs either, an edit keeps the voice's own when it sends neither.
     */
    private static Object saveVoice(Request r, Map<String, Object> voice) {
        Map<String, Object> me = r.user();
        Request.Part audio = r.file("audio");
        String text = r.field("text_to_speech").trim();
        List<String> errors = new ArrayList<>();
        if (r.field("title").isBlank()) {
            errors.add("The title field is required.");
        }
        if (audio != null && !audio.filename().toLowerCase(Locale.ROOT).matches(".*\\.(mp3|wav)")) {
            errors.add("The audio must be a file of type: mp3, wav.");
        }
        if (voice == null && audio == null && text.isEmpty()) {
            errors.add("Please select an audio file or enter the text to speech.");
        }
        if (!errors.isEmpty()) {
            return Reply.error(errors.toArray(new String[0]));
        }
        boolean created = voice == null;
        if (created) {
            voice = new LinkedHashMap<>();
            voice.put("user_id", me.get("id"));
            voice.put("username", me.get("username"));
            voice.put("approve", 0);
            voice.put("info", null);
        }
        voice.put("title", r.field("title").trim());
        if (audio != null) {
            voice.put("path", keep(r, audio, "voices"));
            voice.put("text_to_speech", null);
        } else if (!text.isEmpty()) {
            voice.put("path", null);
            voice.put("text_to_speech", text);
        }
        if (admin(me)) {
            voice.put("approve", r.field("approve").equals("1") ? 1 : 0);
            voice.put("info", info(r, false));
        }
        if (created) {
            voice.put("created_at", now());
            r.store().insert("voices", voice);
        }
        return Reply.ok(created ? "Voice created successfully" : "Voice updated successfully");
    }

    /** to: the numbers the saved file sends to, separated by commas, spaces or new lines. */
    private static Object editSavedFile(Request r) {
        Map<String, Object> file = owned(r, "file_to_sms_files", r.field("id"));
        String to = r.field("to").trim();
        if (!to.matches("\\+?\\d{7,15}([,\\s]+\\+?\\d{7,15})*")) {
            return Reply.error("The numbers must be phone numbers separated by commas.");
        }
        file.put("to", to);
        file.put("description", r.field("description").isBlank() ? null : r.field("description").trim());
        return Reply.ok("File updated successfully");
    }
}
