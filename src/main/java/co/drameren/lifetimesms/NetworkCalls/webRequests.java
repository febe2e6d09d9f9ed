/*
 * Declares the app's HTTP API as a Retrofit service interface. Each method maps to one POST, or
 * one GET, on a path relative to the Retrofit instance's base URL, and returns an unsent Call that
 * the caller runs with execute() or enqueue() and that parses into the model type it names. Two
 * body encodings are used: form-encoded methods send each @Field as a key=value pair, and
 * multipart methods send RequestBody text parts plus optional file parts. Every method except the
 * send-code, authentication, both user-registration and update-password calls takes a session_id
 * value as its first argument. Several paths are shared by more than one method, and those
 * requests differ only in the fields sent or the response type parsed.
 */
package co.drameren.lifetimesms.NetworkCalls;

import co.drameren.lifetimesms.Activities.DownloadSection.DownloadsResponse;
import co.drameren.lifetimesms.Activities.Extras.Models.SpecialNumbersResponse;
import co.drameren.lifetimesms.Activities.Extras.TrafficFilters.Models.TrafficFiltersResponse;
import co.drameren.lifetimesms.Activities.Management.FileManagement.Models.FilesManagementResponse;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.GroupMembersResponse;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.GroupsResponse;
import co.drameren.lifetimesms.Activities.Management.GroupManagement.Models.UpdateGroupResponse;
import co.drameren.lifetimesms.Activities.Management.TemplateManagement.Models.SMSTemplatesResponse;
import co.drameren.lifetimesms.Activities.Management.VoiceManagement.Models.VoicesResponse;
import co.drameren.lifetimesms.Activities.Notifications.Models.NotificationsResponse;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Orders.Models.OrderResponse;
import co.drameren.lifetimesms.Activities.PackagesAndOrders.Packages.Models.PackagesResponse;
import co.drameren.lifetimesms.Activities.Security.BadWords.Models.BadwordsResponse;
import co.drameren.lifetimesms.Activities.Security.BlacklistNumbers.Models.BlcaklistNumbersResponse;
import co.drameren.lifetimesms.Models.AccountUpdateResponse;
import co.drameren.lifetimesms.Models.AccountsResponse;
import co.drameren.lifetimesms.Models.CoastResponse;
import co.drameren.lifetimesms.Models.CreateMaskModel;
import co.drameren.lifetimesms.Models.CreditLogsModel.CreditLogsResponse;
import co.drameren.lifetimesms.Models.CurrentUserResponse;
import co.drameren.lifetimesms.Models.DeleteAccountResponse;
import co.drameren.lifetimesms.Models.FileUploadResponse;
import co.drameren.lifetimesms.Models.FileUploaderRespose;
import co.drameren.lifetimesms.Models.FinalHitResponse;
import co.drameren.lifetimesms.Models.ForgetPasswordResponse;
import co.drameren.lifetimesms.Models.GetGroupsResponse;
import co.drameren.lifetimesms.Models.LoginResponse;
import co.drameren.lifetimesms.Models.MasksResponse;
import co.drameren.lifetimesms.Models.MembersResponse;
import co.drameren.lifetimesms.Models.RegisterUserResponse;
import co.drameren.lifetimesms.Models.SMSLogsResponse;
import co.drameren.lifetimesms.Models.SinglSMSResponse;
import co.drameren.lifetimesms.Models.StatisticsModels.StatisticsResponse;
import co.drameren.lifetimesms.Models.UpdateProfileResponse;
import co.drameren.lifetimesms.Models.VoiceLogsModels.VoiceLogsResponse;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface webRequests {
    /**
     * Sends only a username form field and no session_id. Nothing goes out until the returned Call
     * is executed or enqueued, and a Call runs only once, so a retry needs clone().
     */
    @FormUrlEncoded
    @POST("send-code")
    Call<ForgetPasswordResponse> forgetPassword(@Field("username")String username);

    /**
     * Posts three form fields; device_id is sent verbatim as text. LoginResponse is also the
     * response model reused by many of the add, edit, remove and export calls further down.
     */
    @FormUrlEncoded
    @POST("authentication")
    Call<LoginResponse> hitLogin(@Field("username")String username,@Field("password")String password,@Field("device_id")String device_id);

    /**
     * Sends only session_id, so it can work only with a session_id the caller already holds. It
     * parses into the same LoginResponse as the password login.
     */
    @FormUrlEncoded
    @POST("finger-print")
    Call<LoginResponse> hitLoginWithFingerPrint(@Field("session_id")String session_id);

    @GET("contact-us")
    Call<LoginResponse> hitContactUs(@Query("session_id")String sessionId, @Query("name")String name, @Query("email")String email, @Query("phone")String phone, @Query("message")String message);

    /**
     * Posts the five signup fields and parses into RegisterUserResponse. It shares its path with
     * hitVerifyUser.
     */
    @FormUrlEncoded
    @POST("user-registration")
    Call<RegisterUserResponse> hitRegister(@Field("name")String name,@Field("email")String email,@Field("phone")String phone,@Field("username")String username,@Field("password")String password);

    /**
     * Uses the same user-registration path as hitRegister but sends id and verification_code
     * instead, so the server tells the two requests apart only by the fields that arrive. The
     * result parses as LoginResponse rather than RegisterUserResponse.
     */
    @FormUrlEncoded
    @POST("user-registration")
    Call<LoginResponse> hitVerifyUser(@Field("id")String id,@Field("verification_code")String verification_code);

    @FormUrlEncoded
    @POST("single-sms")
    Call<CoastResponse> hitSendSingleSMS(@Field("session_id")String sessionId,@Field("to")String to,@Field("message")String message,@Field("type")String type,@Field("from")String from,
                                         @Field("voice_id")String voiceId,@Field("date_time")String dateTime);


    /**
     * Carries a key value, the same field name that the two progress calls send. The result is
     * parsed as FinalHitResponse.
     */
    @FormUrlEncoded
    @POST("send-sms")
    Call<FinalHitResponse> hitConfirmSMS(@Field("session_id")String sessionId, @Field("key")String key);


    /**
     * Builds the same four-field request to the orders path as hitGetOrders, and parses into the
     * same OrderResponse.
     */
    @FormUrlEncoded
    @POST("orders")
    Call<OrderResponse> hitDownloadFile(@Field("session_id")String sessionId, @Field("search_keyword")String searchKeyword, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Filters by filter_by_status instead of a search keyword, and uses the same skip and limit
     * fields as the other list calls.
     */
    @FormUrlEncoded
    @POST("download-section")
    Call<DownloadsResponse> hitGetDownloads(@Field("session_id")String sessionId, @Field("filter_by_status")String filterByStatus, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Sends a single id under the key id to remove-download.
     */
    @FormUrlEncoded
    @POST("remove-download")
    Call<LoginResponse> hitRemoveDownload(@Field("session_id")String sessionId, @Field("id")String id);


    /**
     * This overload is chosen by its four String arguments against the two of the version above.
     * It posts to orders with the same fields as hitGetOrders, not to remove-download.
     */
    @FormUrlEncoded
    @POST("orders")
    Call<OrderResponse> hitRemoveDownload(@Field("session_id")String sessionId, @Field("search_keyword")String searchKeyword, @Field("skip")String skip, @Field("limit")String limit);



    /**
     * skip and limit are strings, so callers convert numbers first: skip "20" with limit "10"
     * encodes to skip=20&limit=10. Form encoding percent-escapes reserved characters, so a keyword
     * such as "a&b" arrives as a%26b and cannot split into an extra field.
     */
    @FormUrlEncoded
    @POST("orders")
    Call<OrderResponse> hitGetOrders(@Field("session_id")String sessionId, @Field("search_keyword")String searchKeyword, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Same paging fields as the orders list plus a type field, parsed into PackagesResponse.
     */
    @FormUrlEncoded
    @POST("user-packages")
    Call<PackagesResponse> hitGetPackages(@Field("session_id")String sessionId, @Field("search_keyword")String searchKeyword, @Field("skip")String skip, @Field("limit")String limit, @Field("type")String type);

    /**
     * Sends seven fields in which sms pairs with sms_expire_no_of_days and minutes pairs with
     * voice_expire_no_of_days. All of them are Strings, so passing minutes in the sms slot
     * compiles but credits the wrong field.
     */
    @FormUrlEncoded
    @POST("add-credit")
    Call<DeleteAccountResponse> hitAddCreditInAccount(@Field("session_id")String sessionId,@Field("account_id")String accountId,@Field("sms")String sms,@Field("sms_expire_no_of_days")String smsExpireNoOfDays,
                                                      @Field("minutes")String minutes,@Field("voice_expire_no_of_days")String voiceExpireNoOfDays,@Field("notify")String notify);

    /**
     * Unlike add-credit it takes no expiry-day fields, only the sms and minutes amounts plus
     * notify.
     */
    @FormUrlEncoded
    @POST("remove-credit")
    Call<DeleteAccountResponse> hitRemoveCreditFromAccount(@Field("session_id")String sessionId,@Field("account_id")String accountId,@Field("sms")String sms,
                                                           @Field("minutes")String minutes,@Field("notify")String notify);


    /**
     * Account removal keyed by account_id, parsed into DeleteAccountResponse. The group removal
     * and credit calls reuse that same model.
     */
    @FormUrlEncoded
    @POST("remove-account")
    Call<DeleteAccountResponse> hitDeleteAccount(@Field("session_id")String sessionId, @Field("account_id")String accountId);


    /**
     * Sends only session_id and parses into CurrentUserResponse.
     */
    @FormUrlEncoded
    @POST("get-current-user")
    Call<CurrentUserResponse> hitGetCurrentUser(@Field("session_id")String sessionId);




    /**
     * Fetches one order by order_id, but the result is parsed as the shared LoginResponse rather
     * than an order model.
     */
    @FormUrlEncoded
    @POST("get-order")
    Call<LoginResponse> hitGetOneOrder(@Field("session_id")String sessionId, @Field("order_id")String order_id);

    /**
     * Sends status and paid as text alongside paid_amount and payment_method. The server receives
     * whatever strings the caller builds for them.
     */
    @FormUrlEncoded
    @POST("edit-order")
    Call<LoginResponse> hitEditOrder(@Field("session_id")String sessionId, @Field("order_id")String orderId,@Field("paid_amount")String paidAmount,@Field("payment_method")String paymentMethod
    ,@Field("status")String status,@Field("paid")String paid,@Field("notify")String notify);


    /**
     * Looks up one template by sms_template_id and parses into the shared LoginResponse.
     */
    @FormUrlEncoded
    @POST("get-sms-template")
    Call<LoginResponse> hitGetOneSMSTemplate(@Field("session_id")String sessionId, @Field("sms_template_id")String sms_template_id);


    /**
     * Sends one order_id per call.
     */
    @FormUrlEncoded
    @POST("remove-order")
    Call<LoginResponse> hitRemoveOrders(@Field("session_id")String sessionId, @Field("order_id")String orderId);



    /**
     * Sends one package_id per call.
     */
    @FormUrlEncoded
    @POST("remove-package")
    Call<LoginResponse> hitRemovePackage(@Field("session_id")String sessionId, @Field("package_id")String package_id);




    /**
     * This is the five-argument hitGetGroups, which sends search_keyword and filter to groups and
     * parses into GroupsResponse. Java picks between the two overloads by argument count alone.
     */
    @FormUrlEncoded
    @POST("groups")
    Call<GroupsResponse> hitGetGroups(@Field("session_id")String sessionId,@Field("search_keyword")String searchKeyword,
                                      @Field("skip")String skip, @Field("limit")String limit,@Field("filter")String filter);

    /**
     * This is the four-argument overload: its searchKeyword argument goes out under the key term,
     * to get-groups, and parses into GetGroupsResponse instead of GroupsResponse.
     */
    @FormUrlEncoded
    @POST("get-groups")
    Call<GetGroupsResponse> hitGetGroups(@Field("session_id")String sessionId,@Field("term")String searchKeyword,
                                         @Field("skip")String skip, @Field("limit")String limit);

    /**
     * Loads one group by group_id, parsed into UpdateGroupResponse.
     */
    @FormUrlEncoded
    @POST("get-group")
    Call<UpdateGroupResponse> hitGetGroupData(@Field("session_id")String sessionId, @Field("group_id")String group_id);

    /**
     * Searches with the key term, not search_keyword, and pages with skip and limit.
     */
    @FormUrlEncoded
    @POST("get-members")
    Call<MembersResponse> hitGetMembers(@Field("session_id")String sessionId,@Field("term")String term, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Sends a file_name string next to title and message; no file bytes travel in this request.
     */
    @FormUrlEncoded
    @POST("add-sms-template")
    Call<LoginResponse> hitAddSMSTemplates(@Field("session_id")String sessionId, @Field("file_name")String file_name, @Field("title")String title, @Field("message")String message);



    /**
     * Takes the same title and message fields as add-sms-template, keyed by sms_template_id
     * instead of file_name.
     */
    @FormUrlEncoded
    @POST("edit-sms-template")
    Call<LoginResponse> hitEditSMSTemplates(@Field("session_id")String sessionId, @Field("sms_template_id")String sms_template_id, @Field("title")String title, @Field("message")String message);


    /**
     * Sends one sms_template_id per call.
     */
    @FormUrlEncoded
    @POST("remove-sms-template")
    Call<LoginResponse> hitRemoveTemplate(@Field("session_id")String sessionId, @Field("sms_template_id")String sms_template_id);



    /**
     * Only export_type is sent; what comes back is parsed as the generic LoginResponse.
     */
    @FormUrlEncoded
    @POST("export-sms-templates")
    Call<LoginResponse> hitExportTemplates(@Field("session_id")String sessionId, @Field("export_type")String export_type);


    /**
     * shared_data and access_level are single text fields, so any list the caller wants to share
     * must already be packed into one string.
     */
    @FormUrlEncoded
    @POST("add-group")
    Call<LoginResponse> hitCreateGroups(@Field("session_id")String sessionId, @Field("name")String name, @Field("group_type")String groupType, @Field("access_level")String access_level,@Field("shared_data")String shared_data,@Field("notify")String notify);


    /**
     * Sends the add-group fields plus group_id in second position, ahead of name.
     */
    @FormUrlEncoded
    @POST("edit-group")
    Call<LoginResponse> hitUpdateGroups(@Field("session_id")String sessionId, @Field("group_id")String group_id, @Field("name")String name, @Field("group_type")String groupType, @Field("access_level")String access_level,@Field("shared_data")String shared_data,@Field("notify")String notify);

    /**
     * Argument order is group_id, name, phone, which differs from hitEditMember where name comes
     * first.
     */
    @FormUrlEncoded
    @POST("add-member")
    Call<LoginResponse> hitAddMemberInGroup(@Field("session_id")String sessionId, @Field("group_id")String group_id, @Field("name")String name, @Field("phone")String phone);


    /**
     * All ids travel in the one group_ids field, so their joining format is decided by the caller.
     * The result parses as DeleteAccountResponse.
     */
    @FormUrlEncoded
    @POST("remove-group")
    Call<DeleteAccountResponse> hitDeleteGroups(@Field("session_id")String sessionId, @Field("group_ids")String group_ids);

    /**
     * Takes name, phone and then memberId, with no group_id; the id comes last here, unlike in
     * add-member.
     */
    @FormUrlEncoded
    @POST("edit-member")
    Call<LoginResponse> hitEditMember(@Field("session_id")String sessionId,@Field("name")String name, @Field("phone")String phone,@Field("member_id")String memberId);


    /**
     * Needs both group_id and member_id.
     */
    @FormUrlEncoded
    @POST("remove-member")
    Call<LoginResponse> hitRemoveGroupMembers(@Field("session_id")String sessionId, @Field("group_id")String group_id, @Field("member_id")String member_id);


    /**
     * Sends group_id with export_type.
     */
    @FormUrlEncoded
    @POST("export-members")
    Call<LoginResponse> hitExportMemberInGroup(@Field("session_id")String sessionId, @Field("group_id")String group_id, @Field("export_type")String export_type);


    /**
     * Same paging fields as the other lists, scoped by group_id.
     */
    @FormUrlEncoded
    @POST("group-members")
    Call<GroupMembersResponse> hitGetGroupMembers(@Field("session_id")String sessionId,@Field("group_id")String group_id,@Field("search_keyword")String searchKeyword,
                                                  @Field("skip")String skip, @Field("limit")String limit);


    /**
     * References an already uploaded file by its file_name string together with the target
     * group_id.
     */
    @FormUrlEncoded
    @POST("import-members")
    Call<LoginResponse> hitImportMembersFileToGroup(@Field("session_id")String sessionId, @Field("file_name")String file_name, @Field("group_id")String group_id);


    /**
     * Each element of the list is added as its own part under the name it was built with, and an
     * empty list adds no parts. The other values are RequestBody, so they are written raw, without
     * a converter quoting them. A null RequestBody argument is skipped, so that part is absent.
     */
    @Multipart
    @POST("sms-to-contacts")
    Call<CoastResponse> hitSendSMSToContacts(@Part("session_id")RequestBody session_id,
                                             @Part List<MultipartBody.Part> list,
                                             @Part("message")RequestBody message,
                                             @Part("type")RequestBody type,
                                             @Part("from")RequestBody from,
                                             @Part("voice_id")RequestBody voice_id,
                                             @Part("date_time")RequestBody date_time,@Part("start_limit")RequestBody start_limit,@Part("end_limit")RequestBody end_limit);


    /**
     * Has the same part layout as sms-to-contacts but posts to grouped-sms. It parses into
     * FileUploadResponse, the model the progress calls also return.
     */
    @Multipart
    @POST("grouped-sms")
    Call<FileUploadResponse> hitSendSMSToGroups(@Part("session_id")RequestBody session_id,
                                                @Part List<MultipartBody.Part> list,
                                                @Part("message")RequestBody message,
                                                @Part("type")RequestBody type,
                                                @Part("from")RequestBody from,
                                                @Part("voice_id")RequestBody voice_id,
                                                @Part("date_time")RequestBody date_time,@Part("start_limit")RequestBody start_limit,@Part("end_limit")RequestBody end_limit);




    /**
     * Form-encoded counterpart of the multipart sends: the recipients travel as one to string, and
     * start_limit and end_limit are plain fields.
     */
    @FormUrlEncoded
    @POST("bulk-sms")
    Call<CoastResponse> hitSendBulkSMS(@Field("session_id")String sessionId,
                                       @Field("to")String to,
                                       @Field("message")String message,
                                       @Field("type")String type,
                                       @Field("from")String from,
                                       @Field("voice_id")String voice_id, @Field("date_time")String date_time,@Field("start_limit")String start_limit,@Field("end_limit")String end_limit);



    /**
     * Sends only session_id and parses the reply as LoginResponse.
     */
    @FormUrlEncoded
    @POST("get-updated-users-data")
    Call<LoginResponse> hitUpdatedUserData(@Field("session_id")String session_id);


    /**
     * Fetches one voice by voice_id, yet parses the reply as SMSTemplatesResponse.
     */
    @FormUrlEncoded
    @POST("get-voice")
    Call<SMSTemplatesResponse> hitGetSingleVoice(@Field("session_id")String sessionId, @Field("voice_id")String voiceId);



    /**
     * Has no file part: recipients come from the to text part, sent last after the start_limit and
     * end_limit pair.
     */
    @Multipart
    @POST("file-to-sms")
    Call<FileUploadResponse> hitSendFileToSMS(@Part("session_id")RequestBody sessionId,
                                              @Part("message")RequestBody message,
                                              @Part("type")RequestBody type,
                                              @Part("from")RequestBody from,
                                              @Part("voice_id")RequestBody voiceId,
                                              @Part("date_time")RequestBody dateTime,
                                              @Part("start_limit")RequestBody startLimit,@Part("end_limit")RequestBody endLimit,@Part("to")RequestBody to);



    /**
     * Uses the same file-to-sms path, but sends an existing_file part in second position in place
     * of the to part.
     */
    @Multipart
    @POST("file-to-sms")
    Call<FileUploadResponse> hitSendFileToSMSFromServerFile(@Part("session_id")RequestBody sessionId,
                                                            @Part("existing_file")RequestBody existing_file,
                                              @Part("message")RequestBody message,
                                              @Part("type")RequestBody type,
                                              @Part("from")RequestBody from,
                                              @Part("voice_id")RequestBody voiceId,
                                              @Part("date_time")RequestBody dateTime,
                                              @Part("start_limit")RequestBody startLimit,@Part("end_limit")RequestBody endLimit);



    /**
     * Sends the key field, and so does the grouped variant below; both parse into
     * FileUploadResponse.
     */
    @FormUrlEncoded
    @POST("file-to-sms-progress")
    Call<FileUploadResponse> hitGetFileProgress(@Field("session_id")String session_id, @Field("key")String key);

    /**
     * Same two fields as the file progress call, posted to group-sms-progress instead.
     */
    @FormUrlEncoded
    @POST("group-sms-progress")
    Call<FileUploadResponse> hitGetGroupedProgress(@Field("session_id")String session_id, @Field("key")String key);

    /**
     * The action value selects what sms-menu returns, and the reply is parsed into
     * SinglSMSResponse.
     */
    @FormUrlEncoded
    @POST("sms-menu")
    Call<SinglSMSResponse> getSingleSMSData(@Field("session_id")String sessionId, @Field("action")String action);



    @Multipart
    @POST("import-file")
    Call<FileUploaderRespose> hitUploadFile(@Part("session_id")RequestBody session_id, @Part("first_chunk")RequestBody first_chunk, @Part("last_chunk")RequestBody last_chunk, @Part("filename")RequestBody filename, @Part MultipartBody.Part file);


    /**
     * Lists saved files with the usual search_keyword, skip and limit fields.
     */
    @FormUrlEncoded
    @POST("saved-file-management")
    Call<FilesManagementResponse> hitGetFiles(@Field("session_id")String session_id, @Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);

    /**
     * The fileId argument is sent under the key id.
     */
    @FormUrlEncoded
    @POST("remove-saved-file")
    Call<LoginResponse> hitRemoveSavedFile(@Field("session_id")String session_id, @Field("id")String fileId);

    /**
     * Sends id, to and description; all three are plain strings.
     */
    @FormUrlEncoded
    @POST("edit-saved-file")
    Call<LoginResponse> hitEditSavedFile(@Field("session_id")String session_id, @Field("id")String id,@Field("to")String to,@Field("description")String description);



    /**
     * Sends fourteen text parts. for_all, unlimited, active, high_volume and notify travel as
     * strings, and users is a single part, so any user list must already be joined by the caller.
     */
    @Multipart
    @POST("create-package")
    Call<LoginResponse> hitCreatePackage(@Part("session_id")RequestBody session_id, @Part("title")RequestBody title, @Part("credit")RequestBody credit,
                                         @Part("price")RequestBody price,
                                         @Part("duration")RequestBody duration,
                                         @Part("no_of_duration")RequestBody no_of_duration,
                                         @Part("for_all")RequestBody for_all, @Part("type")RequestBody type,
                                         @Part("details")RequestBody details, @Part("unlimited")RequestBody unlimited, @Part("active")RequestBody active, @Part("high_volume")RequestBody high_volume,
                                         @Part("users")RequestBody users,@Part("notify")RequestBody notify);


    /**
     * Uses the create-package parts with package_id inserted second, fifteen parts in total, all
     * RequestBody. Their order must match exactly.
     */
    @Multipart
    @POST("edit-package")
    Call<LoginResponse> hitUpdatePackage(@Part("session_id")RequestBody session_id, @Part("package_id")RequestBody packageId,@Part("title")RequestBody title, @Part("credit")RequestBody credit,
                                         @Part("price")RequestBody price,
                                         @Part("duration")RequestBody duration,
                                         @Part("no_of_duration")RequestBody no_of_duration,
                                         @Part("for_all")RequestBody for_all, @Part("type")RequestBody type,
                                         @Part("details")RequestBody details, @Part("unlimited")RequestBody unlimited, @Part("active")RequestBody active, @Part("high_volume")RequestBody high_volume,
                                         @Part("users")RequestBody users,@Part("notify")RequestBody notify);




    /**
     * The mask list adds a filter field to the usual search and paging fields.
     */
    @FormUrlEncoded
    @POST("mask-management")
    Call<MasksResponse> hitGetMasks(@Field("session_id")String sessionId, @Field("search_keyword")String searchKeyword, @Field("skip")String skip, @Field("limit")String limit, @Field("filter")String filter);


    /**
     * Sends one mask_id per call.
     */
    @FormUrlEncoded
    @POST("remove-mask")
    Call<LoginResponse> hitRemoveMask(@Field("session_id")String sessionId, @Field("mask_id")String maskId);


    /**
     * Sends only session_id and parses into CreateMaskModel.
     */
    @FormUrlEncoded
    @POST("get-servers")
    Call<CreateMaskModel> getMasksListFromServer(@Field("session_id")String session_id);


    /**
     * file is a single prebuilt part and files a list whose elements each become a separate part.
     * A null file is skipped, while an empty list adds nothing.
     */
    @Multipart
    @POST("create-mask")
    Call<LoginResponse> createMaskForUser(@Part("session_id")RequestBody session_id, @Part("name")RequestBody name, @Part MultipartBody.Part file, @Part ArrayList<MultipartBody.Part> files,
                                          @Part("default")RequestBody _default,@Part("notify")RequestBody notify);


    /**
     * Beyond the user version it sends type, signature, approve, default_server, promotions,
     * assign_users and user_id. These are followed by six per-operator server parts and then six
     * rate parts in the same operator order. Every one of them is a RequestBody, so a misplaced
     * argument still compiles.
     */
    @Multipart
    @POST("create-mask")
    Call<LoginResponse> createMaskForAdmin(@Part("session_id")RequestBody session_id, @Part("name")RequestBody name, @Part MultipartBody.Part file, @Part ArrayList<MultipartBody.Part> files,
                                           @Part("type") RequestBody type, @Part("signature") RequestBody signature,
                                           @Part("approve") RequestBody approve, @Part("default") RequestBody _default,
                                           @Part("default_server") RequestBody default_server, @Part("promotions") RequestBody promotions,
                                           @Part("assign_users") RequestBody assign_users,@Part("user_id") RequestBody user_id,
                                           @Part("jazz_server") RequestBody jazz_server,@Part("ufone_server") RequestBody ufone_server,
                                           @Part("warid_server") RequestBody warid_server,@Part("telenor_server") RequestBody telenor_server,
                                           @Part("zong_server") RequestBody zong_server,@Part("sco_server") RequestBody sco_server,
                                           @Part("jazz_rate") RequestBody jazz_rate,@Part("ufone_rate") RequestBody ufone_rate,
                                           @Part("warid_rate") RequestBody warid_rate,@Part("telenor_rate") RequestBody telenor_rate,
                                           @Part("zong_rate") RequestBody zong_rate,@Part("sco_rate") RequestBody sco_rate,@Part("notify") RequestBody notify);


    /**
     * Same as createMaskForUser with mask_id inserted after session_id.
     */
    @Multipart
    @POST("edit-mask")
    Call<LoginResponse> editeMaskForUser(@Part("session_id")RequestBody session_id, @Part("mask_id")RequestBody mask_id, @Part("name")RequestBody name, @Part MultipartBody.Part file, @Part ArrayList<MultipartBody.Part> files,
                                         @Part("default")RequestBody _default,@Part("notify")RequestBody notify);


    /**
     * Mirrors createMaskForAdmin part for part, with mask_id inserted after session_id.
     */
    @Multipart
    @POST("edit-mask")
    Call<LoginResponse> editMaskForAdmin(@Part("session_id")RequestBody session_id, @Part("mask_id")RequestBody mask_id, @Part("name")RequestBody name, @Part MultipartBody.Part file, @Part ArrayList<MultipartBody.Part> files,
                                         @Part("type") RequestBody type, @Part("signature") RequestBody signature,
                                         @Part("approve") RequestBody approve, @Part("default") RequestBody _default,
                                         @Part("default_server") RequestBody default_server, @Part("promotions") RequestBody promotions,
                                         @Part("assign_users") RequestBody assign_users,@Part("user_id") RequestBody user_id,
                                         @Part("jazz_server") RequestBody jazz_server,@Part("ufone_server") RequestBody ufone_server,
                                         @Part("warid_server") RequestBody warid_server,@Part("telenor_server") RequestBody telenor_server,
                                         @Part("zong_server") RequestBody zong_server,@Part("sco_server") RequestBody sco_server,
                                         @Part("jazz_rate") RequestBody jazz_rate,@Part("ufone_rate") RequestBody ufone_rate,
                                         @Part("warid_rate") RequestBody warid_rate,@Part("telenor_rate") RequestBody telenor_rate,
                                         @Part("zong_rate") RequestBody zong_rate,@Part("sco_rate") RequestBody sco_rate,@Part("notify") RequestBody notify);



    /**
     * Sends the audio as a prebuilt file part together with text_to_speech, approve, six operator
     * server parts and notify.
     */
    @Multipart
    @POST("create-voice")
    Call<LoginResponse> hitCreateVoiceForAdmin(@Part("session_id")RequestBody session_id,@Part("title")RequestBody title,
                                               @Part MultipartBody.Part file,@Part("text_to_speech")RequestBody text_to_speech,
                                               @Part("approve")RequestBody approve,
                                               @Part("jazz_server")RequestBody jazz_server,
                                               @Part("ufone_server")RequestBody ufone_server,
                                               @Part("warid_server")RequestBody warid_server,
                                               @Part("telenor_server")RequestBody telenor_server,
                                               @Part("zong_server")RequestBody zong_server,
                                               @Part("sco_server")RequestBody sco_server,@Part("notify")RequestBody notify);



    /**
     * Same parts as hitCreateVoiceForAdmin without the file part; both post to create-voice.
     */
    @Multipart
    @POST("create-voice")
    Call<LoginResponse> hitCreateVoiceForAdminWitoutAudio(@Part("session_id")RequestBody session_id,@Part("title")RequestBody title,
                                               @Part("text_to_speech")RequestBody text_to_speech,
                                               @Part("approve")RequestBody approve,
                                               @Part("jazz_server")RequestBody jazz_server,
                                               @Part("ufone_server")RequestBody ufone_server,
                                               @Part("warid_server")RequestBody warid_server,
                                               @Part("telenor_server")RequestBody telenor_server,
                                               @Part("zong_server")RequestBody zong_server,
                                               @Part("sco_server")RequestBody sco_server,@Part("notify")RequestBody notify);



    /**
     * Sends only title, file and text_to_speech, with none of the admin approve or server parts.
     */
    @Multipart
    @POST("create-voice")
    Call<LoginResponse> hitCreateVoiceForUser(@Part("session_id")RequestBody session_id,@Part("title")RequestBody title,
                                               @Part MultipartBody.Part file,@Part("text_to_speech")RequestBody text_to_speech);



    /**
     * The smallest create-voice request: title and text_to_speech, with no file.
     */
    @Multipart
    @POST("create-voice")
    Call<LoginResponse> hitCreateVoiceForUserWitoutFile(@Part("session_id")RequestBody session_id,@Part("title")RequestBody title,
                                                         @Part("text_to_speech")RequestBody text_to_speech);



    /**
     * Lists voices with the usual search and paging fields.
     */
    @FormUrlEncoded
    @POST("voice-management")
    Call<VoicesResponse> hitGetVoices(@Field("session_id")String session_id, @Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);



    /**
     * Form-encoded edit: the second argument is sent under sms_template_id and the fourth under
     * message, to the edit-voice path.
     */
    @FormUrlEncoded
    @POST("edit-voice")
    Call<LoginResponse> hitEditVoice(@Field("session_id")String session_id, @Field("sms_template_id")String sms_template_id, @Field("title")String title, @Field("message")String message);


    /**
     * All ids travel together in the one voice_ids field.
     */
    @FormUrlEncoded
    @POST("remove-voice")
    Call<LoginResponse> hitRemoveVoice(@Field("session_id")String session_id, @Field("voice_ids")String voice_ids);

    /**
     * Posts to logs with ten fields. The first argument becomes the session_id field, and the
     * request is built exactly like hitGetSmsLogs; only the response model, VoiceLogsResponse,
     * differs.
     */
    @FormUrlEncoded
    @POST("logs")
    Call<VoiceLogsResponse> hitGetVoiceLogs(@Field("session_id")String utp_user_authorization, @Field("status")String status,
                                            @Field("skip")String skip, @Field("limit")String limit,
                                            @Field("filter_by_message_type")String filter_by_message_type,
                                            @Field("filter_by_account_type")String filter_by_account_type,
                                            @Field("filter_by_mask")String filter_by_mask,
                                            @Field("filter_by_daterange")String filter_by_daterange,
                                            @Field("filter_by_recepient")String filter_by_recepient,
                                            @Field("filter_by_message_id")String filter_by_message_id);


    /**
     * Same request as hitGetVoiceLogs, parsed into SMSLogsResponse instead.
     */
    @FormUrlEncoded
    @POST("logs")
    Call<SMSLogsResponse> hitGetSmsLogs(@Field("session_id")String utp_user_authorization, @Field("status")String status,
                                        @Field("skip")String skip, @Field("limit")String limit,
                                        @Field("filter_by_message_type")String filter_by_message_type,
                                        @Field("filter_by_account_type")String filter_by_account_type,
                                        @Field("filter_by_mask")String filter_by_mask,
                                        @Field("filter_by_daterange")String filter_by_daterange,
                                        @Field("filter_by_recepient")String filter_by_recepient,
                                        @Field("filter_by_message_id")String filter_by_message_id);


    /**
     * Also posts to logs but replaces the status, message-type, mask, date-range, recipient and
     * message-id filters with search and get_data. The reply parses into CreditLogsResponse.
     */
    @FormUrlEncoded
    @POST("logs")
    Call<CreditLogsResponse> hitGetCreditLogs(@Field("session_id")String utp_user_authorization,
                                        @Field("skip")String skip, @Field("limit")String limit,
                                        @Field("filter_by_account_type")String filter_by_account_type,
                                        @Field("search")String search,
                                        @Field("get_data")String get_data);


    /**
     * The fifth field is filter; hitGetUsers posts to the same accounts path with not_user_ids in
     * that slot.
     */
    @FormUrlEncoded
    @POST("accounts")
    Call<AccountsResponse> hitGetAccounts(@Field("session_id")String utp_user_authorization, @Field("search_keyword")String search,
                                          @Field("skip")String skip, @Field("limit")String limit, @Field("filter")String filter);


    /**
     * Matches hitGetAccounts argument for argument except the last, which is sent as not_user_ids.
     * Any exclusion list must therefore be one preformatted string.
     */
    @FormUrlEncoded
    @POST("accounts")
    Call<AccountsResponse> hitGetUsers(@Field("session_id")String utp_user_authorization, @Field("search_keyword")String search,
                                          @Field("skip")String skip, @Field("limit")String limit, @Field("not_user_ids")String not_user_ids);




    /**
     * Multipart edit with voice_id second and the audio file part after title. The remaining parts
     * match the admin create call.
     */
    @Multipart
    @POST("edit-voice")
    Call<LoginResponse> hitUpdateVoiceForAdmin(@Part("session_id")RequestBody session_id,@Part("voice_id")RequestBody voice_id,
                                               @Part("title")RequestBody title,
                                               @Part MultipartBody.Part file,@Part("text_to_speech")RequestBody text_to_speech,
                                               @Part("approve")RequestBody approve,
                                               @Part("jazz_server")RequestBody jazz_server,
                                               @Part("ufone_server")RequestBody ufone_server,
                                               @Part("warid_server")RequestBody warid_server,
                                               @Part("telenor_server")RequestBody telenor_server,
                                               @Part("zong_server")RequestBody zong_server,
                                               @Part("sco_server")RequestBody sco_server,@Part("notify")RequestBody notify);



    /**
     * Admin edit without the file part, so only the text and flag parts are sent.
     */
    @Multipart
    @POST("edit-voice")
    Call<LoginResponse> hitUpdateVoiceForAdminWitoutAudio(@Part("session_id")RequestBody session_id,@Part("voice_id")RequestBody voice_id,@Part("title")RequestBody title,
                                               @Part("text_to_speech")RequestBody text_to_speech,
                                               @Part("approve")RequestBody approve,
                                               @Part("jazz_server")RequestBody jazz_server,
                                               @Part("ufone_server")RequestBody ufone_server,
                                               @Part("warid_server")RequestBody warid_server,
                                               @Part("telenor_server")RequestBody telenor_server,
                                               @Part("zong_server")RequestBody zong_server,
                                               @Part("sco_server")RequestBody sco_server,@Part("notify")RequestBody notify);



    /**
     * User edit: voice_id, title, a file part and text_to_speech.
     */
    @Multipart
    @POST("edit-voice")
    Call<LoginResponse> hitUpdateVoiceForUser(@Part("session_id")RequestBody session_id,@Part("voice_id")RequestBody voice_id,@Part("title")RequestBody title,
                                               @Part MultipartBody.Part file,@Part("text_to_speech")RequestBody text_to_speech);



    /**
     * User edit with no file part, only title and text_to_speech.
     */
    @Multipart
    @POST("edit-voice")
    Call<LoginResponse> hitUpdateVoiceForUserWitoutFile(@Part("session_id")RequestBody session_id,@Part("voice_id")RequestBody voice_id,@Part("title")RequestBody title,
                                                         @Part("text_to_speech")RequestBody text_to_speech);




    /**
     * Lists special numbers with search and paging fields.
     */
    @FormUrlEncoded
    @POST("special-numbers")
    Call<SpecialNumbersResponse> hitGetSpecialNumbers(@Field("session_id")String session_id,@Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Sends seven text parts: to, user_id, operator, server_id, rate and comment after session_id.
     */
    @Multipart
    @POST("add-special-number")
    Call<LoginResponse> createSpecialNumber(@Part("session_id")RequestBody session_id, @Part("to")RequestBody to, @Part("user_id")RequestBody user_id,
                                            @Part("operator")RequestBody operator, @Part("server_id")RequestBody server_id,
                                            @Part("rate")RequestBody rate, @Part("comment")RequestBody comment);


    /**
     * Same parts as add-special-number with id inserted second.
     */
    @Multipart
    @POST("edit-special-number")
    Call<LoginResponse> updateSpecialNumber(@Part("session_id")RequestBody session_id, @Part("id")RequestBody id, @Part("to")RequestBody to, @Part("user_id")RequestBody user_id,
                                            @Part("operator")RequestBody operator, @Part("server_id")RequestBody server_id,
                                            @Part("rate")RequestBody rate, @Part("comment")RequestBody comment);


    /**
     * Form-encoded edit that sends only two values besides the session: the second argument goes
     * out as to and the third as id.
     */
    @FormUrlEncoded
    @POST("edit-special-number")
    Call<LoginResponse> hitEditSpecialNumbeForUser(@Field("session_id")String session_id,@Field("to")String sms_template_id,@Field("id")String id);


    /**
     * Sends only session_id and to; hitAddSpecialNumbeForAdmin below builds the identical request.
     */
    @FormUrlEncoded
    @POST("add-special-number")
    Call<LoginResponse> hitAddSpecialNumbeForUser(@Field("session_id")String session_id, @Field("to")String title);



    /**
     * Same path and the same two fields as the user variant.
     */
    @FormUrlEncoded
    @POST("add-special-number")
    Call<LoginResponse> hitAddSpecialNumbeForAdmin(@Field("session_id")String session_id, @Field("to")String title);


    /**
     * Sends one id per call.
     */
    @FormUrlEncoded
    @POST("remove-special-number")
    Call<LoginResponse> hitRemoveSpecialNumber(@Field("session_id")String session_id,@Field("id")String id);


    /**
     * Lists templates, parsed into SMSTemplatesResponse.
     */
    @FormUrlEncoded
    @POST("sms-templates")
    Call<SMSTemplatesResponse> hitGetTemplates(@Field("session_id")String session_id, @Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);



    /**
     * Lists bad words with search and paging fields.
     */
    @FormUrlEncoded
    @POST("bad-words")
    Call<BadwordsResponse> hitGetBadWords(@Field("session_id")String session_id, @Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Sends only export_type to the path as written.
     */
    @FormUrlEncoded
    @POST("export-export-badwords")
    Call<LoginResponse> hitExportBadWords(@Field("session_id")String session_id, @Field("export_type")String export_type);




    /**
     * Lists blacklisted numbers, parsed into BlcaklistNumbersResponse.
     */
    @FormUrlEncoded
    @POST("blacklist-numbers")
    Call<BlcaklistNumbersResponse> hitGetBlacklistNumbers(@Field("session_id")String session_id, @Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);




    /**
     * Sends a blacklist_number_id rather than an export_type.
     */
    @FormUrlEncoded
    @POST("export-blacklist-numbers")
    Call<LoginResponse> hitExportBlacklistNumber(@Field("session_id")String session_id, @Field("blacklist_number_id")String blacklist_number_id);


    /**
     * Both values are RequestBody text parts: the word and its bad_word_id.
     */
    @Multipart
    @POST("edit-bad-word")
    Call<LoginResponse> hitEditBadWords(@Part("session_id")RequestBody session_id, @Part("word")RequestBody word, @Part("bad_word_id")RequestBody bad_word_id);


    /**
     * The argument named word is sent as phone and the one named bad_word_id as
     * blacklist_number_id.
     */
    @Multipart
    @POST("edit-blacklist-number")
    Call<LoginResponse> hitEditBlacklistNumber(@Part("session_id")RequestBody session_id, @Part("phone")RequestBody word, @Part("blacklist_number_id")RequestBody bad_word_id);


    /**
     * Multipart add with a single word and a file_name. hitImportBadWordsFile posts to the same
     * path form-encoded, with only file_name.
     */
    @Multipart
    @POST("add-bad-words")
    Call<LoginResponse> hitAddBadWords(@Part("session_id")RequestBody session_id, @Part("word")RequestBody word, @Part("file_name")RequestBody file_name);



    /**
     * Multipart add with a phone and a file_name. hitImportBlackListNumbersFile posts to the same
     * path form-encoded, with only file_name.
     */
    @Multipart
    @POST("add-blacklist-numbers")
    Call<LoginResponse> hitAddBlacklistNumber(@Part("session_id")RequestBody session_id, @Part("phone")RequestBody phone, @Part("file_name")RequestBody file_name);


    /**
     * Form-encoded import sending just the file_name of an uploaded file.
     */
    @FormUrlEncoded
    @POST("add-blacklist-numbers")
    Call<LoginResponse> hitImportBlackListNumbersFile(@Field("session_id")String session_id,  @Field("file_name")String file_name);

    /**
     * Form-encoded import sending just the file_name of an uploaded file.
     */
    @FormUrlEncoded
    @POST("add-bad-words")
    Call<LoginResponse> hitImportBadWordsFile(@Field("session_id")String session_id, @Field("file_name")String file_name);


    /**
     * Sends one bad_word_id per call.
     */
    @FormUrlEncoded
    @POST("remove-bad-words")
    Call<LoginResponse> hitRemoveBadWords(@Field("session_id")String session_id,@Field("bad_word_id")String bad_word_id);


    /**
     * Sends one blacklist_number_id per call.
     */
    @FormUrlEncoded
    @POST("remove-blacklist-number")
    Call<LoginResponse> hitRemoveBlacklistNumbers(@Field("session_id")String session_id,@Field("blacklist_number_id")String blacklist_number_id);



    /**
     * stats, daterange, filters and type are each one opaque string, so structured filters must be
     * serialized by the caller.
     */
    @FormUrlEncoded
    @POST("statistics")
    Call<StatisticsResponse> getStatistics(@Field("session_id")String session_id, @Field("stats")String stats,
                                           @Field("daterange")String daterange,@Field("filters")String filters,  @Field("type")String type);



    /**
     * The third argument, export_type1, is sent under filter_by_account_type, and the reply is
     * parsed as StatisticsResponse.
     */
    @FormUrlEncoded
    @POST("export-sms-logs")
    Call<StatisticsResponse> export(@Field("session_id")String session_id, @Field("export_type")String export_type,
                                           @Field("filter_by_account_type")String export_type1,  @Field("daterange")String daterange,  @Field("from")String from);




    /**
     * Sends seven filter fields, including search_keywords in plural; every value is text.
     */
    @FormUrlEncoded
    @POST("traffic-filter")
    Call<TrafficFiltersResponse> hitGetTrafficFilters(@Field("session_id")String session_id,@Field("mask_type")String mask_type,
                                           @Field("operator")String operator,
                                           @Field("top_masks")String top_masks,@Field("daterange")String daterange,  @Field("server_id")String server_id,  @Field("search_keywords")String search_keywords);



    /**
     * All masks travel in one masks field, together with status, server_id and reason.
     */
    @FormUrlEncoded
    @POST("update-mask-data")
    Call<LoginResponse> updateTrafficFilter(@Field("session_id")String session_id,@Field("masks")String masks,
                                                      @Field("status")String status, @Field("server_id")String server_id,  @Field("reason")String reason);



    /**
     * filtered_data is a single field, so whatever the caller exports must be packed into one
     * string.
     */
    @FormUrlEncoded
    @POST("export-filtered-data")
    Call<LoginResponse> exportTrafficFilter(@Field("session_id")String session_id,@Field("filtered_data")String filtered_data);




    /**
     * Sends user_id and password without any session_id.
     */
    @FormUrlEncoded
    @POST("update-password")
    Call<LoginResponse> updatePassword(@Field("user_id")String user_id,@Field("password")String password);


    /**
     * Lists notifications with the usual search and paging fields.
     */
    @FormUrlEncoded
    @POST("view-all-notifications")
    Call<NotificationsResponse> hitGetNotification(@Field("session_id")String session_id, @Field("search_keyword")String search_keyword, @Field("skip")String skip, @Field("limit")String limit);


    /**
     * Sends one notification_id per call.
     */
    @FormUrlEncoded
    @POST("remove-notifications")
    Call<LoginResponse> hitRemoveNotification(@Field("session_id")String session_id, @Field("notification_id")String notification_id);


    /**
     * Sends only session_id; the reply is parsed as LoginResponse.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<LoginResponse> logout(@Field("session_id")String session_id);


    /**
     * Sends thirteen fields; the parameter named session_name is sent as name. The flags approve,
     * voice_message, demo_account, customize_server, sensor_state and notify all travel as text.
     */
    @FormUrlEncoded
    @POST("add-account")
    Call<AccountUpdateResponse> hitCreateAccount(@Field("session_id")String session_id, @Field("name")String session_name,
                                            @Field("username")String username, @Field("phone")String phone,
                                            @Field("email")String email,
                                            @Field("password")String password,
                                            @Field("sms_credit_type")String sms_credit_type, @Field("approve")String approve,
                                            @Field("voice_message")String voice_message, @Field("demo_account")String demo_account,
                                            @Field("customize_server")String customize_server, @Field("sensor_state")String sensor_state,
                                            @Field("notify")String notify);



    /**
     * Same fields as add-account with account_id inserted second, fourteen in total.
     */
    @FormUrlEncoded
    @POST("edit-account")
    Call<AccountUpdateResponse> hitUpdateAccount(@Field("session_id")String session_id, @Field("account_id")String account_id, @Field("name")String session_name,
                                            @Field("username")String username, @Field("phone")String phone,
                                            @Field("email")String email,
                                            @Field("password")String password,
                                            @Field("sms_credit_type")String sms_credit_type, @Field("approve")String approve,
                                            @Field("voice_message")String voice_message, @Field("demo_account")String demo_account,
                                            @Field("customize_server")String customize_server, @Field("sensor_state")String sensor_state,
                                            @Field("notify")String notify);



    /**
     * Posts a package_id to generate-order.
     */
    @FormUrlEncoded
    @POST("generate-order")
    Call<LoginResponse> hitPlaceOrder(@Field("session_id")String session_id, @Field("package_id")String package_id);


    /**
     * Multipart with two text parts, session_id and api_secret.
     */
    @Multipart
    @POST("update-api-settings")
    Call<LoginResponse> hitUpdateAPIKey(@Part("session_id")RequestBody session_id, @Part("api_secret")RequestBody api_secret);



    /**
     * Sends ten fields, pairing current_password with new_password and repeat_new in one request
     * alongside the profile data.
     */
    @FormUrlEncoded
    @POST("update-profile")
    Call<UpdateProfileResponse> hitUpdateProfile(@Field("session_id")String session_id, @Field("name")String name,
                                                 @Field("username")String username, @Field("email")String email,
                                                 @Field("phone")String phone,
                                                 @Field("address")String address, @Field("stats_notification")String stats_notification,
                                                 @Field("current_password")String current_password, @Field("new_password")String new_password,
                                                 @Field("repeat_new")String repeat_new);


    /**
     * The avatar is a prebuilt unnamed part, so it must carry its own form name and file name.
     */
    @Multipart
    @POST("update-avatar")
    Call<UpdateProfileResponse> hitUpdateProfilePic(@Part("session_id")RequestBody session_id, @Part MultipartBody.Part avatar);



}
