/*
 * Holds one group record as the server sends it, for Gson to fill from JSON and for the app to
 * read back through getters. Each field is tied to a snake_case JSON key by @SerializedName.
 * @Expose marks it for inclusion when Gson is built to skip fields without that annotation. Every
 * field uses a boxed or Object type, so a key missing from the JSON leaves the field null rather
 * than zero or false. The getters and setters only read and write the fields, and toString lists
 * every field by name.
 */
package co.drameren.lifetimesms.Activities.Management.GroupManagement.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Has no constructor, so Gson and callers create it empty and fill it by reflection or through the
 * setters.
 */
public class Group {


        /**
         * Boxed Integer, so a missing "id" key reads back as null; unboxing it into an int throws
         * NullPointerException.
         */
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("slug")
        @Expose
        private String slug;
        @SerializedName("total_members")
        @Expose
        private Integer totalMembers;
        @SerializedName("shared")
        @Expose
        private Integer shared;
        /**
         * Declared as Object, so Gson keeps whatever JSON type arrives: a Double for numbers, a
         * String, a Boolean, a List for arrays or a map for objects. Callers must check the
         * runtime type before casting.
         */
        @SerializedName("none")
        @Expose
        private Object none;
        @SerializedName("read")
        @Expose
        private Object read;
        @SerializedName("write")
        @Expose
        private Object write;
        /**
         * The JSON key "protected" is a Java keyword, so the field carries a leading underscore
         * while the getter and setter use the plain word.
         */
        @SerializedName("protected")
        @Expose
        private Object _protected;
        @SerializedName("shared_with_all")
        @Expose
        private Object sharedWithAll;
        @SerializedName("access_level")
        @Expose
        private Integer accessLevel;
        @SerializedName("user_id")
        @Expose
        private Integer userId;
        @SerializedName("ip")
        @Expose
        private String ip;
        /**
         * Kept as the raw text from the response; no date parsing happens here, so any comparison
         * or formatting is up to the caller.
         */
        @SerializedName("created_at")
        @Expose
        private String createdAt;
        @SerializedName("updated_at")
        @Expose
        private String updatedAt;
        /**
         * These Boolean flags stay null when the key is absent, so a test like if (getAddMember())
         * throws NullPointerException; compare with Boolean.TRUE.equals(...) to treat null as
         * false.
         */
        @SerializedName("add_member")
        @Expose
        private Boolean addMember;
        @SerializedName("import_member")
        @Expose
        private Boolean importMember;
        @SerializedName("export_member")
        @Expose
        private Boolean exportMember;
        @SerializedName("edit")
        @Expose
        private Boolean edit;
        @SerializedName("remove")
        @Expose
        private Boolean remove;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public Integer getTotalMembers() {
            return totalMembers;
        }

        public void setTotalMembers(Integer totalMembers) {
            this.totalMembers = totalMembers;
        }

        public Integer getShared() {
            return shared;
        }

        public void setShared(Integer shared) {
            this.shared = shared;
        }

        public Object getNone() {
            return none;
        }

        public void setNone(Object none) {
            this.none = none;
        }

        public Object getRead() {
            return read;
        }

        public void setRead(Object read) {
            this.read = read;
        }

        public Object getWrite() {
            return write;
        }

        public void setWrite(Object write) {
            this.write = write;
        }

        public Object getProtected() {
            return _protected;
        }

        public void setProtected(Object _protected) {
            this._protected = _protected;
        }

        public Object getSharedWithAll() {
            return sharedWithAll;
        }

        public void setSharedWithAll(Object sharedWithAll) {
            this.sharedWithAll = sharedWithAll;
        }

        public Integer getAccessLevel() {
            return accessLevel;
        }

        public void setAccessLevel(Integer accessLevel) {
            this.accessLevel = accessLevel;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public Boolean getAddMember() {
            return addMember;
        }

        public void setAddMember(Boolean addMember) {
            this.addMember = addMember;
        }

        public Boolean getImportMember() {
            return importMember;
        }

        public void setImportMember(Boolean importMember) {
            this.importMember = importMember;
        }

        public Boolean getExportMember() {
            return exportMember;
        }

        public void setExportMember(Boolean exportMember) {
            this.exportMember = exportMember;
        }

        public Boolean getEdit() {
            return edit;
        }

        public void setEdit(Boolean edit) {
            this.edit = edit;
        }

        public Boolean getRemove() {
            return remove;
        }

        public void setRemove(Boolean remove) {
            this.remove = remove;
        }

        @Override
        public String toString() {
            // Labels the protected field "_protected", after the Java field and not the JSON key,
            // and prints null for any unset field.
            return new ToStringBuilder(this).append("id", id).append("name", name).append("slug", slug).append("totalMembers", totalMembers).append("shared", shared).append("none", none).append("read", read).append("write", write).append("_protected", _protected).append("sharedWithAll", sharedWithAll).append("accessLevel", accessLevel).append("userId", userId).append("ip", ip).append("createdAt", createdAt).append("updatedAt", updatedAt).append("addMember", addMember).append("importMember", importMember).append("exportMember", exportMember).append("edit", edit).append("remove", remove).toString();
        }

    }
