/*
 * Collects, in one constant-only interface, the shared numeric codes for messaging properties:
 * property type codes, 32-bit property tags, bit flags, enumerated values, a few 16-byte
 * identifiers and some message-class strings. Each PR_ tag packs a property id into its high 16
 * bits and a type code from the PT_ block into its low 16 bits. For example, 0x39FE001F and
 * 0x39FE001E name the same id 0x39FE, once as a 16-bit string (0x1F = 31) and once as an 8-bit
 * string (0x1E = 30). Nothing here holds state or runs code; callers read the values by name or
 * inherit them by implementing the interface. Flag groups use single bits, combined with | and
 * tested with &, while enumerated groups hold values that overlap as bits and must be compared
 * with ==.
 */
package com.selraria.shared;

/**
 * Every field is implicitly public, static and final because it sits in an interface, so the
 * written modifiers change nothing. The int and String fields are compile-time constants that Java
 * inlines into each class that uses them, so changing a value here takes effect only after every
 * user is recompiled.
 */
public interface IProptag
{

	/**
	 * Multi-valued example: 0x1000 | PT_LONG (3) gives 0x1003, the low word of
	 * PR_FREEBUSY_ALL_MONTHS. Testing (type & MV_FLAG) != 0 detects the multi-valued form, and
	 * type & ~MV_FLAG recovers the base type.
	 */
	public static final int MV_FLAG = 0x1000;                             // Marks multi-valued property types
	public static final int PT_UNSPECIFIED = (0);                         // (Reserved for interface use) type doesn't matter to caller
	public static final int PT_NULL = (1);                                // NULL property value
	public static final int PT_I2 = (2);                                  // Signed (two's complement) 16-bit value
	public static final int PT_LONG = (3);                                // Signed (two's complement) 32-bit value
	public static final int PT_R4 = (4);                                  // 4-byte (32-bit) floating point number
	public static final int PT_DOUBLE = (5);                              // 8-byte (64-bit) floating point number
	/**
	 * Worked value: an amount of 12.34 is stored as the 64-bit integer 123400, and dividing by
	 * 10,000 gives the amount back.
	 */
	public static final int PT_CURRENCY = (6);                            // 8-byte signed integer (64-bit), scaled by 10,000
	public static final int PT_APPTIME = (7);                             // Application time
	/**
	 * Type codes are written in decimal here but appear in hex inside tags; PT_ERROR is 0x000A,
	 * and PT_BOOLEAN (11) shows up as the 0x000B low word of tags such as PR_AUTO_FORWARDED.
	 */
	public static final int PT_ERROR = (10);                              // 32-bit error value
	public static final int PT_BOOLEAN = (11);                            // 16 bit boolean (non-zero true)
	/**
	 * Shows up as the 0x000D low word of table- and object-valued tags such as
	 * PR_MESSAGE_RECIPIENTS and PR_CONTAINER_HIERARCHY.
	 */
	public static final int PT_OBJECT = (13);
	/**
	 * Appears as 0x0014 in 64-bit tags such as PR_FID, PR_MID and PR_RULE_ID, whose values need a
	 * Java long.
	 */
	public static final int PT_I8 = (20);                                 // 8-byte signed integer
	/**
	 * Appears as 0x001E, e.g. in PR_PROFILE_HOME_SERVER and PR_SMTP_ADDRESS_A.
	 */
	public static final int PT_STRING8 = (30);                            // 8-bit character string
	/**
	 * Appears as 0x001F, the low word of most string tags here, such as PR_SUBJECT (0x0037001F).
	 */
	public static final int PT_UNICODE = (31);                            // Null-terminated 16-bit character string
	/**
	 * At 100 ns per unit, one second is 10,000,000 units. The type is 0x0040 in tags such as
	 * PR_CREATION_TIME and PR_ImapInternalDate.
	 */
	public static final int PT_SYSTIME = (64);                            // FILETIME 64-bit int w/ number of 100ns periods since Jan 1,1601
	/**
	 * Appears as 0x0048 in PR_FORM_CLSID, PR_FORM_DESIGNER_GUID and PR_CONTACT_VERSION.
	 */
	public static final int PT_CLSID = (72);                              // OLE GUID
	/**
	 * Declared after 72 but larger than PT_EID below. 258 is 0x0102, the low word of every binary
	 * tag here, such as PR_ENTRYID (0x0FFF0102).
	 */
	public static final int PT_BINARY = (258);                            // Uninterpreted (counted byte array)
	/**
	 * 251 is 0x00FB; no tag in this interface carries this type in its low word.
	 */
	public static final int PT_EID = (251);                               // PropTag EntryID

	/**
	 * Each multi-valued type is its base type with MV_FLAG set. For example, PT_MV_BINARY is
	 * 0x1102 (the low word of PR_FREEBUSY_ENTRYIDS), and PT_MV_UNICODE is 0x101F (the low word of
	 * PR_CONTACT_ADDRTYPES).
	 */
	public static final int PT_MV_I2 = (MV_FLAG | PT_I2);
	public static final int PT_MV_LONG = (MV_FLAG | PT_LONG);
	public static final int PT_MV_R4 = (MV_FLAG | PT_R4);
	public static final int PT_MV_DOUBLE = (MV_FLAG | PT_DOUBLE);
	public static final int PT_MV_CURRENCY = (MV_FLAG | PT_CURRENCY);
	public static final int PT_MV_APPTIME = (MV_FLAG | PT_APPTIME);
	public static final int PT_MV_SYSTIME = (MV_FLAG | PT_SYSTIME);
	public static final int PT_MV_STRING8 = (MV_FLAG | PT_STRING8);
	public static final int PT_MV_BINARY = (MV_FLAG | PT_BINARY);
	public static final int PT_MV_UNICODE = (MV_FLAG | PT_UNICODE);
	public static final int PT_MV_CLSID = (MV_FLAG | PT_CLSID);
	public static final int PT_MV_I8 = (MV_FLAG | PT_I8);

	/**
	 * These aliases equal the constants they copy, so a switch cannot use both PT_MV_I4 and
	 * PT_MV_LONG as case labels; the compiler rejects the duplicate.
	 */
	public static final int PT_MV_SHORT = (PT_MV_I2);
	public static final int PT_MV_I4 = (PT_MV_LONG);
	public static final int PT_MV_FLOAT = (PT_MV_R4);
	public static final int PT_MV_R8 = (PT_MV_DOUBLE);
	public static final int PT_MV_LONGLONG = (PT_MV_I8);

	/**
	 * Same aliasing as above: PT_I4 and PT_LONG are both 3, and PT_R8 and PT_DOUBLE are both 5.
	 */
	public static final int PT_SHORT = (PT_I2);
	public static final int PT_I4 = (PT_LONG);
	public static final int PT_FLOAT = (PT_R4);
	public static final int PT_R8 = (PT_DOUBLE);
	public static final int PT_LONGLONG = (PT_I8);

	/**
	 * These are consecutive codes, not bits: MAPI_BCC (3) equals MAPI_TO | MAPI_CC numerically, so
	 * a value must be compared with == rather than tested with &.
	 */
	public static final int MAPI_TO = 1;
	public static final int MAPI_CC = 2;
	public static final int MAPI_BCC = 3;

	/**
	 * These are distinct single bits (2, 4 and 8) that can be OR-ed together; the value 1 is not
	 * part of this group.
	 */
	public static final int MODRECIP_ADD = 0x00000002;
	public static final int MODRECIP_MODIFY = 0x00000004;
	public static final int MODRECIP_REMOVE = 0x00000008;

	/**
	 * These are enumerated from 0 to 6 rather than bit flags: ATTACH_OLE (6) equals
	 * ATTACH_BY_REFERENCE | ATTACH_BY_REF_ONLY, so a method value is compared with ==.
	 */
	public static final int NO_ATTACHMENT = 0;
	public static final int ATTACH_BY_VALUE = 1;
	public static final int ATTACH_BY_REFERENCE = 2;
	public static final int ATTACH_BY_REF_RESOLVE = 3;
	public static final int ATTACH_BY_REF_ONLY = 4;
	public static final int ATTACH_EMBEDDED_MSG = 5;
	public static final int ATTACH_OLE = 6;

	/**
	 * Twelve object-kind codes, consecutive from 1 to 12; zero is not among them.
	 */
	public static final int MAPI_STORE = 1;
	public static final int MAPI_ADDRBOOK = 2;
	public static final int MAPI_FOLDER = 3;
	public static final int MAPI_ABCONT = 4;
	public static final int MAPI_MESSAGE = 5;
	public static final int MAPI_MAILUSER = 6;
	public static final int MAPI_ATTACH = 7;
	public static final int MAPI_DISTLIST = 8;
	public static final int MAPI_PROFSECT = 9;
	public static final int MAPI_STATUS = 10;
	public static final int MAPI_SESSION = 11;
	public static final int MAPI_FORMINFO = 12;


	/**
	 * Splitting a tag: 0x66380003 >>> 16 gives id 0x6638, and & 0xFFFF gives 3 (PT_LONG). That id
	 * equals pidFolderMin further down.
	 */
	public static final int PR_FOLDER_CHILD_COUNT = (0x66380003);
	/**
	 * Fills id 0x66B5, the one gap in the 0x66A0–0x66B7 run of store statistics tags near the end
	 * of the interface.
	 */
	public static final int PR_FOLDER_PATHNAME = (0x66B5001F);
	public static final int PR_LONGTERM_ENTRYID_FROM_TABLE = (0x66700102);
	/**
	 * Low word 0x0003 makes this a 32-bit integer property.
	 */
	public static final int PR_FLAG_STATUS = (0x10900003);

	/**
	 * The 16-bit and 8-bit forms share id 0x39FE and differ only in the low word (0x1F versus
	 * 0x1E). Comparing whole tags tells them apart; comparing ids alone does not.
	 */
	public static final int PR_SMTP_ADDRESS_W = (0x39FE001F);
	public static final int PR_SMTP_ADDRESS_A = (0x39FE001E);
	/**
	 * This is bound to the 16-bit string form, so it equals PR_SMTP_ADDRESS_W and cannot be a
	 * second case label beside it.
	 */
	public static final int PR_SMTP_ADDRESS = (PR_SMTP_ADDRESS_W);
	public static final int PR_RECIPIENT_DISPLAY_NAME = (0x5FF6001F);
	/**
	 * Id 0x3A20 fills the gap between PR_OTHER_TELEPHONE_NUMBER (0x3A1F) and
	 * PR_PAGER_TELEPHONE_NUMBER (0x3A21) in the contact block.
	 */
	public static final int PR_TRANSMITTABLE_DISPLAY_NAME = (0x3A20001F);
	/**
	 * Binary tags with ids from 0x36D0 to 0x36D7; ids 0x36D5 and 0x36D6 are not defined here.
	 */
	public static final int PR_IPM_APPOINTMENT_ENTRYID = (0x36D00102);
	public static final int PR_IPM_CONTACT_ENTRYID = (0x36D10102);
	public static final int PR_IPM_JOURNAL_ENTRYID = (0x36D20102);
	public static final int PR_IPM_NOTE_ENTRYID = (0x36D30102);
	public static final int PR_IPM_TASK_ENTRYID = (0x36D40102);
	public static final int PR_IPM_DRAFTS_ENTRYID = (0x36D70102);
	/**
	 * Low word 0x1102 is PT_MV_BINARY, so this value is a list of byte arrays rather than a single
	 * one.
	 */
	public static final int PR_FREEBUSY_ENTRYIDS = (0x36E41102);
	public static final int PR_MAILBOX_OWNER_ENTRYID = (0x661B0102);
	public static final int PR_MAILBOX_OWNER_NAME = (0x661C001F);
	/**
	 * These names are used as they stand. Their low words give the types: 0x0102 is binary, 0x0040
	 * is a time, 0x0003 is a 32-bit integer, and 0x101F is a list of 16-bit strings.
	 */
	public static final int PR_ImapCachedBodystructure = (0x676D0102);
	public static final int PR_ImapCachedEnvelope = (0x676C0102);
	/**
	 * Despite its name, this has low word 0x0102, so it is read as a binary value, not as a
	 * number.
	 */
	public static final int PR_ImapCachedMsgsize = (0x10F00102);
	public static final int PR_ImapInternalDate = (0x65F50040);
	public static final int PR_ImapLastArticleId = (0x67520003);
	/**
	 * Low word 0x101F is PT_MV_UNICODE: multi-valued 16-bit strings.
	 */
	public static final int PR_ImapSubscribeList = (0x65F6101F);
	public static final int PR_ImapUID = (0x0E230003);

	/**
	 * Low word 0x0003 is a 32-bit integer; the hidden flag below (0x000B) is a 16-bit boolean.
	 */
	public static final int PR_ATTACH_FLAGS = (0x7FFD0003);
	public static final int PR_ATTACH_HIDDEN = (0x7FFE000B);
	/**
	 * Low word 0x001F: a 16-bit string.
	 */
	public static final int PR_ATTACH_CONTENT_ID = (0x3712001F);
	public static final int PR_OrgAddrType = (0x403D001F);
	public static final int PR_OrgEmailAddr = (0x403E001F);
	public static final int PR_OriginalSenderFlags = (0x401D0003);
	public static final int PR_OriginalSentRepresentingFlags = (0x401E0003);
	/**
	 * With the high bit set, 0x8007001F is a negative Java int. Its id must be taken with >>> 16
	 * (giving 0x8007), because >> 16 sign-extends and yields 0xFFFF8007.
	 */
	public static final int PR_EMS_AB_HOME_MTA = (0x8007001F);
	/**
	 * Also negative as an int, for the same reason as the tag above; its low word 0x0102 marks it
	 * as binary.
	 */
	public static final int PR_EMS_AB_ASSOC_NT_ACCOUNT = (0x80270102);

	/**
	 * Binary ids in the 0x6620–0x6631 range; 0x6621 and 0x6624 sit in the store block further down
	 * (PR_EFORMS_REGISTRY_ENTRYID, PR_EFORMS_FOR_LOCALE_ENTRYID).
	 */
	public static final int PR_FREE_BUSY_FOR_LOCAL_SITE_ENTRYID = (0x66250102);
	public static final int PR_NON_IPM_SUBTREE_ENTRYID = (0x66200102);
	public static final int PR_SPLUS_FREE_BUSY_ENTRYID = (0x66220102);
	public static final int PR_OFFLINE_ADDRBOOK_ENTRYID = (0x66230102);
	public static final int PR_ADDRBOOK_FOR_LOCAL_SITE_ENTRYID = (0x66260102);
	public static final int PR_IPM_FAVORITES_ENTRYID = (0x66300102);
	public static final int PR_IPM_PUBLIC_FOLDERS_ENTRYID = (0x66310102);
	public static final int PR_SYS_CONFIG_FOLDER_ENTRYID = (0x66360102);
	/**
	 * Three booleans (0x000B) with consecutive ids 0x686D, 0x686E and 0x686F.
	 */
	public static final int PR_FREEBUSY_AUTO_PROCESS_REQUESTS = (0x686D000B);
	public static final int PR_FREEBUSY_AUTO_DECLINE_RECURRING = (0x686E000B);
	public static final int PR_FREEBUSY_AUTO_DECLINE_CONFLICTING = (0x686F000B);
	/**
	 * 32-bit integer (0x0003).
	 */
	public static final int PR_FREEBUSY_MONTHS_TO_PUBLISH = (0x68690003);
	/**
	 * Binary value (0x0102) at id 0x686C, just before the three booleans above.
	 */
	public static final int PR_LOCAL_FREEBUSY = (0x686C0102);
	public static final int PR_FREEBUSY_ADDRESS = (0x6849001F);
	public static final int PR_FREEBUSY_RANGE_START = (0x68470003);
	public static final int PR_FREEBUSY_RANGE_END = (0x68480003);
	/**
	 * Paired tags: each *_MONTHS tag is a multi-valued 32-bit list (0x1003), and the *_EVENTS tag
	 * with the next id is a multi-valued binary list (0x1102).
	 */
	public static final int PR_FREEBUSY_ALL_MONTHS = (0x684F1003);
	public static final int PR_FREEBUSY_ALL_EVENTS = (0x68501102);
	public static final int PR_FREEBUSY_TENTATIVE_MONTHS = (0x68511003);
	public static final int PR_FREEBUSY_TENTATIVE_EVENTS = (0x68521102);
	public static final int PR_FREEBUSY_BUSY_MONTHS = (0x68531003);
	public static final int PR_FREEBUSY_BUSY_EVENTS = (0x68541102);
	public static final int PR_FREEBUSY_OOF_MONTHS = (0x68551003);
	public static final int PR_FREEBUSY_OOF_EVENTS = (0x68561102);


	/**
	 * Id 0x3FF8 sits next to PR_CREATOR_ENTRYID (0x3FF9) further down; PR_LAST_MODIFIER_NAME and
	 * PR_LAST_MODIFIER_ENTRYID take 0x3FFA and 0x3FFB.
	 */
	public static final int PR_CREATOR_NAME = (0x3FF8001F);

	/**
	 * Recipient tags follow; the ids between 0x5FF6 and 0x5FFF are spread over several places in
	 * the interface.
	 */
	public static final int PR_SEND_INTERNET_ENCODING = (0x3A710003);
	public static final int PR_RECIPIENT_ENTRYID = (0x5FF70102);
	/**
	 * Low word 0x0040: a time value rather than an integer.
	 */
	public static final int PR_RECIPIENT_TRACKSTATUS_TIME = (0x5FFB0040);
	public static final int PR_RECIPIENT_FLAGS = (0x5FFD0003);
	public static final int PR_RECIPIENT_TRACKSTATUS = (0x5FFF0003);

	/**
	 * Has the same value, 0x30080040, as PR_LAST_MODIFICATION_TIME, so the two names are
	 * interchangeable and cannot both be case labels in one switch.
	 */
	public static final int PR_LOCAL_COMMIT_TIME = (0x30080040);
	/**
	 * Id 0x670A with a time type (0x0040).
	 */
	public static final int PR_LOCAL_COMMIT_TIME_MAX = (0x670A0040);
	/**
	 * Stored as binary (0x0102), unlike PR_BODY, which is a 16-bit string (0x001F).
	 */
	public static final int PR_HTML = (0x10130102);
	/**
	 * Low word 0x0014 is PT_I8, so the value needs a 64-bit long.
	 */
	public static final int PR_REPLICA_VERSION = (0x664B0014);
	/**
	 * Low word 0x000B: a 16-bit boolean where non-zero means true.
	 */
	public static final int PR_ATTR_HIDDEN = (0x10F4000B);

	/**
	 * 8-bit strings (0x001E) with ids 0x6607 and 0x6608, filling the gap between
	 * PR_PROFILE_UI_STATE (0x6606) and PR_PROFILE_BINDING_ORDER (0x6609).
	 */
	public static final int PR_PROFILE_UNRESOLVED_NAME = (0x6607001E);
	public static final int PR_PROFILE_UNRESOLVED_SERVER = (0x6608001E);
	/**
	 * These four tags carry 0x0014 (64-bit integer) and are read as Java long values.
	 */
	public static final int PR_FID = (0x67480014);
	public static final int PR_PARENT_FID = (0x67490014);
	public static final int PR_MID = (0x674A0014);
	public static final int PR_InstID = (0x674D0014);
	/**
	 * 32-bit integer (0x0003), unlike the 64-bit instance tag above it.
	 */
	public static final int PR_InstNum = (0x674E0003);
	/**
	 * The PST group uses consecutive ids from 0x6700 to 0x6704; the path and both password tags
	 * are 8-bit strings (0x001E).
	 */
	public static final int PR_PST_PATH = (0x6700001E);
	public static final int PR_PST_REMEMBER_PW = (0x6701000B);
	/**
	 * Has the same value as PR_OST_ENCRYPTION further down.
	 */
	public static final int PR_PST_ENCRYPTION = (0x67020003);
	public static final int PR_PST_PW_SZ_OLD = (0x6703001E);
	public static final int PR_PST_PW_SZ_NEW = (0x6704001E);
	/**
	 * Three distinct top bits: 0x80000000, 0x40000000 and 0x20000000. The first equals
	 * Integer.MIN_VALUE and is negative, so test it with (v & PSTF_NO_ENCRYPTION) != 0, not with v
	 * > 0.
	 */
	public static final int PSTF_NO_ENCRYPTION = 0x80000000;
	public static final int PSTF_COMPRESSABLE_ENCRYPTION = 0x40000000;
	public static final int PSTF_BEST_ENCRYPTION = 0x20000000;

	/**
	 * All six ids count down from 0xFFFE to 0xFFF9. Each tag is negative as an int, so shifts must
	 * use >>>.
	 */
	public static final int PR_EMS_AB_SERVER = (0xFFFE001F);
	public static final int PR_EMS_AB_CONTAINERID = (0xFFFD0003);
	public static final int PR_EMS_AB_PARENT_ENTRYID = (0xFFFC0102);
	public static final int PR_EMS_AB_IS_MASTER = (0xFFFB000B);
	public static final int PR_EMS_AB_OBJECT_OID = (0xFFFA0102);
	public static final int PR_EMS_AB_HIERARCHY_PATH = (0xFFF9001F);

	/**
	 * Header tags with ids rising from 0x0001. PR_MESSAGE_DELIVERY_ID (0x001B) is followed by
	 * PR_MESSAGE_SECURITY_LABEL (0x001E), so ids 0x001C and 0x001D are not defined here.
	 */
	public static final int PR_ACKNOWLEDGEMENT_MODE = (0x00010003);
	public static final int PR_ALTERNATE_RECIPIENT_ALLOWED = (0x0002000B);
	public static final int PR_AUTHORIZING_USERS = (0x00030102);
	public static final int PR_AUTO_FORWARD_COMMENT = (0x0004001F);
	public static final int PR_AUTO_FORWARDED = (0x0005000B);
	public static final int PR_CONTENT_CONFIDENTIALITY_ALGORITHM_ID = (0x00060102);
	public static final int PR_CONTENT_CORRELATOR = (0x00070102);
	public static final int PR_CONTENT_IDENTIFIER = (0x0008001F);
	public static final int PR_CONTENT_LENGTH = (0x00090003);
	public static final int PR_CONTENT_RETURN_REQUESTED = (0x000A000B);
	public static final int PR_CONVERSATION_KEY = (0x000B0102);
	public static final int PR_CONVERSION_EITS = (0x000C0102);
	public static final int PR_CONVERSION_WITH_LOSS_PROHIBITED = (0x000D000B);
	public static final int PR_CONVERTED_EITS = (0x000E0102);
	/**
	 * Time-valued tags in this block carry 0x0040, e.g. PR_DEFERRED_DELIVERY_TIME and
	 * PR_EXPIRY_TIME.
	 */
	public static final int PR_DEFERRED_DELIVERY_TIME = (0x000F0040);
	public static final int PR_DELIVER_TIME = (0x00100040);
	public static final int PR_DISCARD_REASON = (0x00110003);
	public static final int PR_DISCLOSURE_OF_RECIPIENTS = (0x0012000B);
	public static final int PR_DL_EXPANSION_HISTORY = (0x00130102);
	public static final int PR_DL_EXPANSION_PROHIBITED = (0x0014000B);
	public static final int PR_EXPIRY_TIME = (0x00150040);
	public static final int PR_IMPLICIT_CONVERSION_PROHIBITED = (0x0016000B);
	/**
	 * A 32-bit integer (0x0003), like PR_PRIORITY and PR_SENSITIVITY further down.
	 */
	public static final int PR_IMPORTANCE = (0x00170003);
	public static final int PR_IPM_ID = (0x00180102);
	public static final int PR_LATEST_DELIVERY_TIME = (0x00190040);
	/**
	 * A 16-bit string (0x001F); PR_ORIG_MESSAGE_CLASS at id 0x004B has the same type.
	 */
	public static final int PR_MESSAGE_CLASS = (0x001A001F);
	public static final int PR_MESSAGE_DELIVERY_ID = (0x001B0102);
	/**
	 * Id 0x001E comes right after 0x001B; the two ids in between are skipped.
	 */
	public static final int PR_MESSAGE_SECURITY_LABEL = (0x001E0102);
	public static final int PR_OBSOLETED_IPMS = (0x001F0102);
	public static final int PR_ORIGINALLY_INTENDED_RECIPIENT_NAME = (0x00200102);
	public static final int PR_ORIGINAL_EITS = (0x00210102);
	public static final int PR_ORIGINATOR_CERTIFICATE = (0x00220102);
	public static final int PR_ORIGINATOR_DELIVERY_REPORT_REQUESTED = (0x0023000B);
	public static final int PR_ORIGINATOR_RETURN_ADDRESS = (0x00240102);
	public static final int PR_PARENT_KEY = (0x00250102);
	public static final int PR_PRIORITY = (0x00260003);
	public static final int PR_ORIGIN_CHECK = (0x00270102);
	public static final int PR_PROOF_OF_SUBMISSION_REQUESTED = (0x0028000B);
	public static final int PR_READ_RECEIPT_REQUESTED = (0x0029000B);
	public static final int PR_RECEIPT_TIME = (0x002A0040);
	public static final int PR_RECIPIENT_REASSIGNMENT_PROHIBITED = (0x002B000B);
	public static final int PR_REDIRECTION_HISTORY = (0x002C0102);
	public static final int PR_RELATED_IPMS = (0x002D0102);
	public static final int PR_ORIGINAL_SENSITIVITY = (0x002E0003);
	public static final int PR_LANGUAGES = (0x002F001F);
	public static final int PR_REPLY_TIME = (0x00300040);
	public static final int PR_REPORT_TAG = (0x00310102);
	public static final int PR_REPORT_TIME = (0x00320040);
	public static final int PR_RETURNED_IPM = (0x0033000B);
	public static final int PR_SECURITY = (0x00340003);
	public static final int PR_INCOMPLETE_COPY = (0x0035000B);
	public static final int PR_SENSITIVITY = (0x00360003);
	/**
	 * Id 0x0037 holds a 16-bit string; PR_SUBJECT_IPM at 0x0038 is binary.
	 */
	public static final int PR_SUBJECT = (0x0037001F);
	public static final int PR_SUBJECT_IPM = (0x00380102);
	public static final int PR_CLIENT_SUBMIT_TIME = (0x00390040);
	public static final int PR_REPORT_NAME = (0x003A001F);
	public static final int PR_SENT_REPRESENTING_SEARCH_KEY = (0x003B0102);
	public static final int PR_X400_CONTENT_TYPE = (0x003C0102);
	public static final int PR_SUBJECT_PREFIX = (0x003D001F);
	public static final int PR_NON_RECEIPT_REASON = (0x003E0003);
	public static final int PR_RECEIVED_BY_ENTRYID = (0x003F0102);
	public static final int PR_RECEIVED_BY_NAME = (0x0040001F);
	public static final int PR_SENT_REPRESENTING_ENTRYID = (0x00410102);
	public static final int PR_SENT_REPRESENTING_NAME = (0x0042001F);
	public static final int PR_RCVD_REPRESENTING_ENTRYID = (0x00430102);
	public static final int PR_RCVD_REPRESENTING_NAME = (0x0044001F);
	public static final int PR_REPORT_ENTRYID = (0x00450102);
	public static final int PR_READ_RECEIPT_ENTRYID = (0x00460102);
	public static final int PR_MESSAGE_SUBMISSION_ID = (0x00470102);
	public static final int PR_PROVIDER_SUBMIT_TIME = (0x00480040);
	public static final int PR_ORIGINAL_SUBJECT = (0x0049001F);
	public static final int PR_DISC_VAL = (0x004A000B);
	public static final int PR_ORIG_MESSAGE_CLASS = (0x004B001F);
	public static final int PR_ORIGINAL_AUTHOR_ENTRYID = (0x004C0102);
	public static final int PR_ORIGINAL_AUTHOR_NAME = (0x004D001F);
	public static final int PR_ORIGINAL_SUBMIT_TIME = (0x004E0040);
	public static final int PR_REPLY_RECIPIENT_ENTRIES = (0x004F0102);
	public static final int PR_REPLY_RECIPIENT_NAMES = (0x0050001F);
	public static final int PR_RECEIVED_BY_SEARCH_KEY = (0x00510102);
	public static final int PR_RCVD_REPRESENTING_SEARCH_KEY = (0x00520102);
	public static final int PR_READ_RECEIPT_SEARCH_KEY = (0x00530102);
	public static final int PR_REPORT_SEARCH_KEY = (0x00540102);
	public static final int PR_ORIGINAL_DELIVERY_TIME = (0x00550040);
	public static final int PR_ORIGINAL_AUTHOR_SEARCH_KEY = (0x00560102);
	public static final int PR_MESSAGE_TO_ME = (0x0057000B);
	public static final int PR_MESSAGE_CC_ME = (0x0058000B);
	public static final int PR_MESSAGE_RECIP_ME = (0x0059000B);
	public static final int PR_ORIGINAL_SENDER_NAME = (0x005A001F);
	public static final int PR_ORIGINAL_SENDER_ENTRYID = (0x005B0102);
	public static final int PR_ORIGINAL_SENDER_SEARCH_KEY = (0x005C0102);
	public static final int PR_ORIGINAL_SENT_REPRESENTING_NAME = (0x005D001F);
	public static final int PR_ORIGINAL_SENT_REPRESENTING_ENTRYID = (0x005E0102);
	public static final int PR_ORIGINAL_SENT_REPRESENTING_SEARCH_KEY = (0x005F0102);
	/**
	 * Times at ids 0x0060 and 0x0061 (0x0040 type).
	 */
	public static final int PR_START_DATE = (0x00600040);

	/**
	 * The ids run to 0x0069 and then jump to 0x0070 (PR_CONVERSATION_TOPIC), so 0x006A–0x006F are
	 * not defined.
	 */
	public static final int PR_END_DATE = (0x00610040);
	public static final int PR_OWNER_APPT_ID = (0x00620003);
	public static final int PR_RESPONSE_REQUESTED = (0x0063000B);
	public static final int PR_SENT_REPRESENTING_ADDRTYPE = (0x0064001F);
	public static final int PR_SENT_REPRESENTING_EMAIL_ADDRESS = (0x0065001F);
	public static final int PR_ORIGINAL_SENDER_ADDRTYPE = (0x0066001F);
	public static final int PR_ORIGINAL_SENDER_EMAIL_ADDRESS = (0x0067001F);
	public static final int PR_ORIGINAL_SENT_REPRESENTING_ADDRTYPE = (0x0068001F);
	public static final int PR_ORIGINAL_SENT_REPRESENTING_EMAIL_ADDRESS = (0x0069001F);
	public static final int PR_CONVERSATION_TOPIC = (0x0070001F);
	public static final int PR_CONVERSATION_INDEX = (0x00710102);
	public static final int PR_ORIGINAL_DISPLAY_BCC = (0x0072001F);
	public static final int PR_ORIGINAL_DISPLAY_CC = (0x0073001F);
	public static final int PR_ORIGINAL_DISPLAY_TO = (0x0074001F);
	public static final int PR_RECEIVED_BY_ADDRTYPE = (0x0075001F);
	public static final int PR_RECEIVED_BY_EMAIL_ADDRESS = (0x0076001F);
	public static final int PR_RCVD_REPRESENTING_ADDRTYPE = (0x0077001F);
	public static final int PR_RCVD_REPRESENTING_EMAIL_ADDRESS = (0x0078001F);
	public static final int PR_ORIGINAL_AUTHOR_ADDRTYPE = (0x0079001F);
	public static final int PR_ORIGINAL_AUTHOR_EMAIL_ADDRESS = (0x007A001F);
	public static final int PR_ORIGINALLY_INTENDED_RECIP_ADDRTYPE = (0x007B001F);
	public static final int PR_ORIGINALLY_INTENDED_RECIP_EMAIL_ADDRESS = (0x007C001F);
	/**
	 * A 16-bit string (0x001F) at id 0x007D.
	 */
	public static final int PR_TRANSPORT_MESSAGE_HEADERS = (0x007D001F);
	public static final int PR_DELEGATION = (0x007E0102);
	public static final int PR_TNEF_CORRELATION_KEY = (0x007F0102);
	/**
	 * Id 0x3FF9, adjacent to PR_CREATOR_NAME (0x3FF8).
	 */
	public static final int PR_CREATOR_ENTRYID = (0x3FF90102);
	/**
	 * Ids 0x1000 to 0x1004 start a separate block from the 0x0001–0x007F header block.
	 */
	public static final int PR_BODY = (0x1000001F);
	public static final int PR_REPORT_TEXT = (0x1001001F);
	public static final int PR_ORIGINATOR_AND_DL_EXPANSION_HISTORY = (0x10020102);
	public static final int PR_REPORTING_DL_NAME = (0x10030102);

	/**
	 * Ids are hex, so after 0x1009 (PR_RTF_COMPRESSED) the next used id is 0x1010, and
	 * 0x100A–0x100F are absent.
	 */
	public static final int PR_REPORTING_MTA_CERTIFICATE = (0x10040102);
	public static final int PR_RTF_SYNC_BODY_CRC = (0x10060003);
	public static final int PR_RTF_SYNC_BODY_COUNT = (0x10070003);
	public static final int PR_RTF_SYNC_BODY_TAG = (0x1008001F);
	/**
	 * Binary (0x0102); the sync counts around it are 32-bit integers (0x0003).
	 */
	public static final int PR_RTF_COMPRESSED = (0x10090102);
	/**
	 * Id 0x1010, not 0x100A: the ids continue in hex after 0x1009.
	 */
	public static final int PR_RTF_SYNC_PREFIX_COUNT = (0x10100003);
	public static final int PR_RTF_SYNC_TRAILING_COUNT = (0x10110003);
	public static final int PR_ORIGINALLY_INTENDED_RECIP_ENTRYID = (0x10120102);


	/**
	 * The 0x0C00 block runs consecutively from 0x0C00 to 0x0C1F with no gaps.
	 */
	public static final int PR_CONTENT_INTEGRITY_CHECK = (0x0C000102);
	public static final int PR_EXPLICIT_CONVERSION = (0x0C010003);
	public static final int PR_IPM_RETURN_REQUESTED = (0x0C02000B);
	public static final int PR_MESSAGE_TOKEN = (0x0C030102);
	public static final int PR_NDR_REASON_CODE = (0x0C040003);
	public static final int PR_NDR_DIAG_CODE = (0x0C050003);
	public static final int PR_NON_RECEIPT_NOTIFICATION_REQUESTED = (0x0C06000B);
	public static final int PR_DELIVERY_POINT = (0x0C070003);
	public static final int PR_ORIGINATOR_NON_DELIVERY_REPORT_REQUESTED = (0x0C08000B);
	public static final int PR_ORIGINATOR_REQUESTED_ALTERNATE_RECIPIENT = (0x0C090102);
	public static final int PR_PHYSICAL_DELIVERY_BUREAU_FAX_DELIVERY = (0x0C0A000B);
	public static final int PR_PHYSICAL_DELIVERY_MODE = (0x0C0B0003);
	public static final int PR_PHYSICAL_DELIVERY_REPORT_REQUEST = (0x0C0C0003);
	public static final int PR_PHYSICAL_FORWARDING_ADDRESS = (0x0C0D0102);
	public static final int PR_PHYSICAL_FORWARDING_ADDRESS_REQUESTED = (0x0C0E000B);
	public static final int PR_PHYSICAL_FORWARDING_PROHIBITED = (0x0C0F000B);
	public static final int PR_PHYSICAL_RENDITION_ATTRIBUTES = (0x0C100102);
	public static final int PR_PROOF_OF_DELIVERY = (0x0C110102);
	public static final int PR_PROOF_OF_DELIVERY_REQUESTED = (0x0C12000B);
	public static final int PR_RECIPIENT_CERTIFICATE = (0x0C130102);
	public static final int PR_RECIPIENT_NUMBER_FOR_ADVICE = (0x0C14001F);
	/**
	 * 32-bit integer (0x0003).
	 */
	public static final int PR_RECIPIENT_TYPE = (0x0C150003);
	public static final int PR_REGISTERED_MAIL_TYPE = (0x0C160003);
	public static final int PR_REPLY_REQUESTED = (0x0C17000B);
	public static final int PR_REQUESTED_DELIVERY_METHOD = (0x0C180003);
	public static final int PR_SENDER_ENTRYID = (0x0C190102);
	public static final int PR_SENDER_NAME = (0x0C1A001F);
	public static final int PR_SUPPLEMENTARY_INFO = (0x0C1B001F);
	public static final int PR_TYPE_OF_MTS_USER = (0x0C1C0003);
	public static final int PR_SENDER_SEARCH_KEY = (0x0C1D0102);
	public static final int PR_SENDER_ADDRTYPE = (0x0C1E001F);
	public static final int PR_SENDER_EMAIL_ADDRESS = (0x0C1F001F);

	/**
	 * 64-bit integer (0x0014), as are PR_CREATION_VERSION and PR_MODIFY_VERSION at 0x0E19 and
	 * 0x0E1A.
	 */
	public static final int PR_CURRENT_VERSION = (0x0E000014);
	public static final int PR_DELETE_AFTER_SUBMIT = (0x0E01000B);
	public static final int PR_DISPLAY_BCC = (0x0E02001F);
	public static final int PR_DISPLAY_CC = (0x0E03001F);
	public static final int PR_DISPLAY_TO = (0x0E04001F);
	public static final int PR_PARENT_DISPLAY = (0x0E05001F);

	/**
	 * Time-valued (0x0040); PR_MESSAGE_FLAGS below is a 32-bit integer.
	 */
	public static final int PR_MESSAGE_DELIVERY_TIME = (0x0E060040);
	public static final int PR_MESSAGE_FLAGS = (0x0E070003);
	/**
	 * 32-bit form of the size. PR_MESSAGE_SIZE_EXTENDED near the end shares id 0x0E08 with type
	 * 0x0014, a 64-bit value.
	 */
	public static final int PR_MESSAGE_SIZE = (0x0E080003);
	public static final int PR_PARENT_ENTRYID = (0x0E090102);
	public static final int PR_SENTMAIL_ENTRYID = (0x0E0A0102);
	public static final int PR_CORRELATE = (0x0E0C000B);
	public static final int PR_CORRELATE_MTSID = (0x0E0D0102);
	public static final int PR_DISCRETE_VALUES = (0x0E0E000B);
	public static final int PR_RESPONSIBILITY = (0x0E0F000B);
	public static final int PR_SPOOLER_STATUS = (0x0E100003);
	public static final int PR_TRANSPORT_STATUS = (0x0E110003);
	/**
	 * Both tags have low word 0x000D (PT_OBJECT), so their values are objects or tables rather
	 * than scalars.
	 */
	public static final int PR_MESSAGE_RECIPIENTS = (0x0E12000D);
	public static final int PR_MESSAGE_ATTACHMENTS = (0x0E13000D);
	public static final int PR_SUBMIT_FLAGS = (0x0E140003);
	public static final int PR_RECIPIENT_STATUS = (0x0E150003);
	public static final int PR_TRANSPORT_KEY = (0x0E160003);
	public static final int PR_MSG_STATUS = (0x0E170003);
	/**
	 * The type is 0x0003 (32-bit integer), not the 0x0040 time type, so the value is read as an
	 * int.
	 */
	public static final int PR_MESSAGE_DOWNLOAD_TIME = (0x0E180003);
	public static final int PR_CREATION_VERSION = (0x0E190014);
	public static final int PR_MODIFY_VERSION = (0x0E1A0014);
	public static final int PR_HASATTACH = (0x0E1B000B);
	public static final int PR_BODY_CRC = (0x0E1C0003);
	public static final int PR_NORMALIZED_SUBJECT = (0x0E1D001F);
	public static final int PR_RTF_IN_SYNC = (0x0E1F000B);
	public static final int PR_ATTACH_SIZE = (0x0E200003);
	public static final int PR_ATTACH_NUM = (0x0E210003);
	public static final int PR_PREPROCESS = (0x0E22000B);
	public static final int PR_ORIGINATING_MTA_CERTIFICATE = (0x0E250102);
	public static final int PR_PROOF_OF_SUBMISSION = (0x0E260102);

	/**
	 * Ids count down from 0x0FFF to 0x0FF4. PR_MEMBER_ENTRYID further down has the same value as
	 * PR_ENTRYID.
	 */
	public static final int PR_ENTRYID = (0x0FFF0102);
	public static final int PR_OBJECT_TYPE = (0x0FFE0003);
	public static final int PR_ICON = (0x0FFD0102);
	public static final int PR_MINI_ICON = (0x0FFC0102);
	public static final int PR_STORE_ENTRYID = (0x0FFB0102);
	public static final int PR_STORE_RECORD_KEY = (0x0FFA0102);
	public static final int PR_RECORD_KEY = (0x0FF90102);
	public static final int PR_MAPPING_SIGNATURE = (0x0FF80102);
	public static final int PR_ACCESS_LEVEL = (0x0FF70003);
	public static final int PR_INSTANCE_KEY = (0x0FF60102);
	public static final int PR_ROW_TYPE = (0x0FF50003);
	public static final int PR_ACCESS = (0x0FF40003);

	/**
	 * Ids run upward from 0x3000 to 0x300D.
	 */
	public static final int PR_ROWID = (0x30000003);
	public static final int PR_DISPLAY_NAME = (0x3001001F);
	public static final int PR_ADDRTYPE = (0x3002001F);
	public static final int PR_EMAIL_ADDRESS = (0x3003001F);
	public static final int PR_COMMENT = (0x3004001F);
	public static final int PR_DEPTH = (0x30050003);
	public static final int PR_PROVIDER_DISPLAY = (0x3006001F);
	public static final int PR_CREATION_TIME = (0x30070040);
	/**
	 * Has the same value as PR_LOCAL_COMMIT_TIME; the two names cannot both be case labels in one
	 * switch.
	 */
	public static final int PR_LAST_MODIFICATION_TIME = (0x30080040);
	public static final int PR_RESOURCE_FLAGS = (0x30090003);
	public static final int PR_PROVIDER_DLL_NAME = (0x300A001F);
	public static final int PR_SEARCH_KEY = (0x300B0102);
	public static final int PR_PROVIDER_UID = (0x300C0102);
	public static final int PR_PROVIDER_ORDINAL = (0x300D0003);

	/**
	 * The form block spans ids 0x3301 to 0x330A.
	 */
	public static final int PR_FORM_VERSION = (0x3301001F);
	/**
	 * Low word 0x0048 is PT_CLSID, as is PR_FORM_DESIGNER_GUID at 0x3309.
	 */
	public static final int PR_FORM_CLSID = (0x33020048);
	public static final int PR_FORM_CONTACT_NAME = (0x3303001F);
	public static final int PR_FORM_CATEGORY = (0x3304001F);
	public static final int PR_FORM_CATEGORY_SUB = (0x3305001F);
	/**
	 * Low word 0x1003: a list of 32-bit integers.
	 */
	public static final int PR_FORM_HOST_MAP = (0x33061003);
	public static final int PR_FORM_HIDDEN = (0x3307000B);
	public static final int PR_FORM_DESIGNER_NAME = (0x3308001F);
	public static final int PR_FORM_DESIGNER_GUID = (0x33090048);
	public static final int PR_FORM_MESSAGE_BEHAVIOR = (0x330A0003);

	/**
	 * Boolean (0x000B) at id 0x3400; the next tags here jump to 0x340D and 0x340E.
	 */
	public static final int PR_DEFAULT_STORE = (0x3400000B);
	public static final int PR_STORE_SUPPORT_MASK = (0x340D0003);
	public static final int PR_STORE_STATE = (0x340E0003);

	/**
	 * Four binary search keys with ids 0x3410 to 0x3413.
	 */
	public static final int PR_IPM_SUBTREE_SEARCH_KEY = (0x34100102);
	public static final int PR_IPM_OUTBOX_SEARCH_KEY = (0x34110102);
	public static final int PR_IPM_WASTEBASKET_SEARCH_KEY = (0x34120102);
	public static final int PR_IPM_SENTMAIL_SEARCH_KEY = (0x34130102);
	public static final int PR_MDB_PROVIDER = (0x34140102);
	/**
	 * Low word 0x000D: object-typed.
	 */
	public static final int PR_RECEIVE_FOLDER_SETTINGS = (0x3415000D);

	/**
	 * A 32-bit mask at 0x35DF. The entry-id tags that follow skip 0x35E1.
	 */
	public static final int PR_VALID_FOLDER_MASK = (0x35DF0003);
	public static final int PR_IPM_SUBTREE_ENTRYID = (0x35E00102);
	public static final int PR_IPM_OUTBOX_ENTRYID = (0x35E20102);
	public static final int PR_IPM_WASTEBASKET_ENTRYID = (0x35E30102);
	public static final int PR_IPM_SENTMAIL_ENTRYID = (0x35E40102);
	public static final int PR_VIEWS_ENTRYID = (0x35E50102);
	public static final int PR_COMMON_VIEWS_ENTRYID = (0x35E60102);
	public static final int PR_FINDER_ENTRYID = (0x35E70102);

	/**
	 * Ids 0x3600–0x3617, with 0x3606 and 0x3608 not defined.
	 */
	public static final int PR_CONTAINER_FLAGS = (0x36000003);
	public static final int PR_FOLDER_TYPE = (0x36010003);
	public static final int PR_CONTENT_COUNT = (0x36020003);
	public static final int PR_CONTENT_UNREAD = (0x36030003);
	public static final int PR_CREATE_TEMPLATES = (0x3604000D);
	public static final int PR_DETAILS_TABLE = (0x3605000D);
	public static final int PR_SEARCH = (0x3607000D);
	public static final int PR_SELECTABLE = (0x3609000B);
	public static final int PR_SUBFOLDERS = (0x360A000B);
	public static final int PR_STATUS = (0x360B0003);
	public static final int PR_ANR = (0x360C001F);
	/**
	 * Low word 0x1003: a list of 32-bit integers rather than a single value.
	 */
	public static final int PR_CONTENTS_SORT_ORDER = (0x360D1003);
	public static final int PR_CONTAINER_HIERARCHY = (0x360E000D);
	public static final int PR_CONTAINER_CONTENTS = (0x360F000D);
	public static final int PR_FOLDER_ASSOCIATED_CONTENTS = (0x3610000D);
	public static final int PR_DEF_CREATE_DL = (0x36110102);
	public static final int PR_DEF_CREATE_MAILUSER = (0x36120102);
	public static final int PR_CONTAINER_CLASS = (0x3613001F);
	public static final int PR_CONTAINER_MODIFY_VERSION = (0x36140014);
	public static final int PR_AB_PROVIDER_ID = (0x36150102);
	public static final int PR_DEFAULT_VIEW_ENTRYID = (0x36160102);
	public static final int PR_ASSOC_CONTENT_COUNT = (0x36170003);

	/**
	 * Attachment ids run from 0x3700 to 0x370F; 0x3706 is not defined here.
	 */
	public static final int PR_ATTACHMENT_X400_PARAMETERS = (0x37000102);
	/**
	 * This tag and PR_ATTACH_DATA_BIN share id 0x3701 and differ only by type (0x000D object
	 * versus 0x0102 binary). The lower-case hex digit makes no difference to the value.
	 */
	public static final int PR_ATTACH_DATA_OBJ = (0x3701000d);
	public static final int PR_ATTACH_DATA_BIN = (0x37010102);
	public static final int PR_ATTACH_ENCODING = (0x37020102);
	public static final int PR_ATTACH_EXTENSION = (0x3703001F);
	public static final int PR_ATTACH_FILENAME = (0x3704001F);
	public static final int PR_ATTACH_METHOD = (0x37050003);
	public static final int PR_ATTACH_LONG_FILENAME = (0x3707001F);
	public static final int PR_ATTACH_PATHNAME = (0x3708001F);
	public static final int PR_ATTACH_RENDERING = (0x37090102);
	public static final int PR_ATTACH_TAG = (0x370A0102);
	public static final int PR_RENDERING_POSITION = (0x370B0003);
	public static final int PR_ATTACH_TRANSPORT_NAME = (0x370C001F);
	public static final int PR_ATTACH_LONG_PATHNAME = (0x370D001F);
	public static final int PR_ATTACH_MIME_TAG = (0x370E001F);
	public static final int PR_ATTACH_ADDITIONAL_INFO = (0x370F0102);

	/**
	 * Each of these three is a 32-bit integer or binary value, at ids 0x3900, 0x3902 and 0x3904.
	 */
	public static final int PR_DISPLAY_TYPE = (0x39000003);
	public static final int PR_TEMPLATEID = (0x39020102);
	public static final int PR_PRIMARY_CAPABILITY = (0x39040102);

	/**
	 * 8-bit string (0x001E), while the surrounding display names use 0x001F.
	 */
	public static final int PR_7BIT_DISPLAY_NAME = (0x39FF001E);
	/**
	 * The contact block uses ids from 0x3A00 to 0x3A30, then 0x3A40 to 0x3A64, mostly 16-bit
	 * strings.
	 */
	public static final int PR_ACCOUNT = (0x3A00001F);
	public static final int PR_ALTERNATE_RECIPIENT = (0x3A010102);
	public static final int PR_CALLBACK_TELEPHONE_NUMBER = (0x3A02001F);
	public static final int PR_CONVERSION_PROHIBITED = (0x3A03000B);
	public static final int PR_DISCLOSE_RECIPIENTS = (0x3A04000B);
	public static final int PR_GENERATION = (0x3A05001F);
	public static final int PR_GIVEN_NAME = (0x3A06001F);
	public static final int PR_GOVERNMENT_ID_NUMBER = (0x3A07001F);
	public static final int PR_BUSINESS_TELEPHONE_NUMBER = (0x3A08001F);
	/**
	 * Aliases like this one equal the constant they name, so both names refer to the same
	 * property.
	 */
	public static final int PR_OFFICE_TELEPHONE_NUMBER = (PR_BUSINESS_TELEPHONE_NUMBER);
	public static final int PR_HOME_TELEPHONE_NUMBER = (0x3A09001F);
	public static final int PR_INITIALS = (0x3A0A001F);
	public static final int PR_KEYWORD = (0x3A0B001F);
	public static final int PR_LANGUAGE = (0x3A0C001F);
	public static final int PR_LOCATION = (0x3A0D001F);
	public static final int PR_MAIL_PERMISSION = (0x3A0E000B);
	public static final int PR_MHS_COMMON_NAME = (0x3A0F001F);
	public static final int PR_ORGANIZATIONAL_ID_NUMBER = (0x3A10001F);
	public static final int PR_SURNAME = (0x3A11001F);
	public static final int PR_ORIGINAL_ENTRYID = (0x3A120102);
	public static final int PR_ORIGINAL_DISPLAY_NAME = (0x3A13001F);
	public static final int PR_ORIGINAL_SEARCH_KEY = (0x3A140102);
	public static final int PR_POSTAL_ADDRESS = (0x3A15001F);
	public static final int PR_COMPANY_NAME = (0x3A16001F);
	public static final int PR_TITLE = (0x3A17001F);
	public static final int PR_DEPARTMENT_NAME = (0x3A18001F);
	public static final int PR_OFFICE_LOCATION = (0x3A19001F);
	public static final int PR_PRIMARY_TELEPHONE_NUMBER = (0x3A1A001F);
	public static final int PR_BUSINESS2_TELEPHONE_NUMBER = (0x3A1B001F);
	/**
	 * Same id 0x3A1B as the single-valued tag above, with MV_FLAG set: 0x1000 | 0x001F = 0x101F.
	 */
	public static final int PR_BUSINESS2_TELEPHONE_NUMBER_MV = (0x3A1B101F);
	/**
	 * Along with the aliases down to PR_BUSINESS_ADDRESS_POST_OFFICE_BOX, this name equals its
	 * target and cannot share a switch with it.
	 */
	public static final int PR_OFFICE2_TELEPHONE_NUMBER = (PR_BUSINESS2_TELEPHONE_NUMBER);
	public static final int PR_MOBILE_TELEPHONE_NUMBER = (0x3A1C001F);
	public static final int PR_CELLULAR_TELEPHONE_NUMBER = (PR_MOBILE_TELEPHONE_NUMBER);
	public static final int PR_RADIO_TELEPHONE_NUMBER = (0x3A1D001F);
	public static final int PR_CAR_TELEPHONE_NUMBER = (0x3A1E001F);
	public static final int PR_OTHER_TELEPHONE_NUMBER = (0x3A1F001F);
	/**
	 * Id 0x3A21; the skipped 0x3A20 is PR_TRANSMITTABLE_DISPLAY_NAME, defined near the top.
	 */
	public static final int PR_PAGER_TELEPHONE_NUMBER = (0x3A21001F);
	public static final int PR_BEEPER_TELEPHONE_NUMBER = (PR_PAGER_TELEPHONE_NUMBER);
	public static final int PR_USER_CERTIFICATE = (0x3A220102);
	public static final int PR_PRIMARY_FAX_NUMBER = (0x3A23001F);
	public static final int PR_BUSINESS_FAX_NUMBER = (0x3A24001F);
	public static final int PR_HOME_FAX_NUMBER = (0x3A25001F);
	public static final int PR_COUNTRY = (0x3A26001F);
	public static final int PR_BUSINESS_ADDRESS_COUNTRY = (PR_COUNTRY);
	public static final int PR_LOCALITY = (0x3A27001F);
	public static final int PR_BUSINESS_ADDRESS_CITY = (PR_LOCALITY);
	public static final int PR_STATE_OR_PROVINCE = (0x3A28001F);
	public static final int PR_BUSINESS_ADDRESS_STATE_OR_PROVINCE = (PR_STATE_OR_PROVINCE);
	public static final int PR_STREET_ADDRESS = (0x3A29001F);
	public static final int PR_BUSINESS_ADDRESS_STREET = (PR_STREET_ADDRESS);
	public static final int PR_POSTAL_CODE = (0x3A2A001F);
	public static final int PR_BUSINESS_ADDRESS_POSTAL_CODE = (PR_POSTAL_CODE);
	public static final int PR_POST_OFFICE_BOX = (0x3A2B001F);
	public static final int PR_BUSINESS_ADDRESS_POST_OFFICE_BOX = (PR_POST_OFFICE_BOX);
	public static final int PR_TELEX_NUMBER = (0x3A2C001F);
	public static final int PR_ISDN_NUMBER = (0x3A2D001F);
	public static final int PR_ASSISTANT_TELEPHONE_NUMBER = (0x3A2E001F);
	public static final int PR_HOME2_TELEPHONE_NUMBER = (0x3A2F001F);
	public static final int PR_ASSISTANT = (0x3A30001F);
	/**
	 * Ids jump here from 0x3A30 (PR_ASSISTANT) to 0x3A40.
	 */
	public static final int PR_SEND_RICH_INFO = (0x3A40000B);
	/**
	 * Both anniversary and birthday are time values (0x0040).
	 */
	public static final int PR_WEDDING_ANNIVERSARY = (0x3A410040);
	public static final int PR_BIRTHDAY = (0x3A420040);
	public static final int PR_HOBBIES = (0x3A43001F);
	public static final int PR_MIDDLE_NAME = (0x3A44001F);
	public static final int PR_DISPLAY_NAME_PREFIX = (0x3A45001F);
	public static final int PR_PROFESSION = (0x3A46001F);
	public static final int PR_PREFERRED_BY_NAME = (0x3A47001F);
	public static final int PR_SPOUSE_NAME = (0x3A48001F);
	public static final int PR_COMPUTER_NETWORK_NAME = (0x3A49001F);
	public static final int PR_CUSTOMER_ID = (0x3A4A001F);
	public static final int PR_TTYTDD_PHONE_NUMBER = (0x3A4B001F);
	public static final int PR_FTP_SITE = (0x3A4C001F);
	/**
	 * Low word 0x0002 is PT_I2, a 16-bit value that fits a Java short.
	 */
	public static final int PR_GENDER = (0x3A4D0002);
	public static final int PR_MANAGER_NAME = (0x3A4E001F);
	public static final int PR_NICKNAME = (0x3A4F001F);
	public static final int PR_PERSONAL_HOME_PAGE = (0x3A50001F);
	public static final int PR_BUSINESS_HOME_PAGE = (0x3A51001F);
	/**
	 * Low word 0x0048 is PT_CLSID.
	 */
	public static final int PR_CONTACT_VERSION = (0x3A520048);
	/**
	 * Multi-valued tags: binary (0x1102) entry ids and 16-bit string (0x101F) types and addresses,
	 * with a 32-bit index (0x0003) between them.
	 */
	public static final int PR_CONTACT_ENTRYIDS = (0x3A531102);
	public static final int PR_CONTACT_ADDRTYPES = (0x3A54101F);
	public static final int PR_CONTACT_DEFAULT_ADDRESS_INDEX = (0x3A550003);
	public static final int PR_CONTACT_EMAIL_ADDRESSES = (0x3A56101F);
	public static final int PR_COMPANY_MAIN_PHONE_NUMBER = (0x3A57001F);
	public static final int PR_CHILDRENS_NAMES = (0x3A58101F);
	public static final int PR_HOME_ADDRESS_CITY = (0x3A59001F);
	public static final int PR_HOME_ADDRESS_COUNTRY = (0x3A5A001F);
	public static final int PR_HOME_ADDRESS_POSTAL_CODE = (0x3A5B001F);
	public static final int PR_HOME_ADDRESS_STATE_OR_PROVINCE = (0x3A5C001F);
	public static final int PR_HOME_ADDRESS_STREET = (0x3A5D001F);
	public static final int PR_HOME_ADDRESS_POST_OFFICE_BOX = (0x3A5E001F);
	public static final int PR_OTHER_ADDRESS_CITY = (0x3A5F001F);
	public static final int PR_OTHER_ADDRESS_COUNTRY = (0x3A60001F);
	public static final int PR_OTHER_ADDRESS_POSTAL_CODE = (0x3A61001F);
	public static final int PR_OTHER_ADDRESS_STATE_OR_PROVINCE = (0x3A62001F);
	public static final int PR_OTHER_ADDRESS_STREET = (0x3A63001F);
	public static final int PR_OTHER_ADDRESS_POST_OFFICE_BOX = (0x3A64001F);

	/**
	 * Service block with ids 0x3D00 to 0x3D12.
	 */
	public static final int PR_STORE_PROVIDERS = (0x3D000102);
	public static final int PR_AB_PROVIDERS = (0x3D010102);
	public static final int PR_TRANSPORT_PROVIDERS = (0x3D020102);
	public static final int PR_DEFAULT_PROFILE = (0x3D04000B);
	public static final int PR_AB_SEARCH_PATH = (0x3D051102);
	public static final int PR_AB_DEFAULT_DIR = (0x3D060102);
	public static final int PR_AB_DEFAULT_PAB = (0x3D070102);
	public static final int PR_FILTERING_HOOKS = (0x3D080102);
	public static final int PR_SERVICE_NAME = (0x3D09001F);
	public static final int PR_SERVICE_DLL_NAME = (0x3D0A001F);
	/**
	 * 8-bit string (0x001E), unlike the 16-bit service names around it.
	 */
	public static final int PR_SERVICE_ENTRY_NAME = (0x3D0B001E);
	public static final int PR_SERVICE_UID = (0x3D0C0102);
	public static final int PR_SERVICE_EXTRA_UIDS = (0x3D0D0102);
	public static final int PR_SERVICES = (0x3D0E0102);
	public static final int PR_SERVICE_SUPPORT_FILES = (0x3D0F101F);
	public static final int PR_SERVICE_DELETE_FILES = (0x3D10101F);
	public static final int PR_AB_SEARCH_PATH_UPDATE = (0x3D110102);
	/**
	 * This tag and PR_PROFILE_NAME_A share id 0x3D12 in 16-bit and 8-bit string form.
	 */
	public static final int PR_PROFILE_NAME = (0x3D12001F);
	public static final int PR_PROFILE_NAME_A = (0x3D12001E);


	/**
	 * Status block with ids 0x3E00 to 0x3E0D.
	 */
	public static final int PR_IDENTITY_DISPLAY = (0x3E00001F);
	public static final int PR_IDENTITY_ENTRYID = (0x3E010102);
	public static final int PR_RESOURCE_METHODS = (0x3E020003);
	public static final int PR_RESOURCE_TYPE = (0x3E030003);
	public static final int PR_STATUS_CODE = (0x3E040003);
	public static final int PR_IDENTITY_SEARCH_KEY = (0x3E050102);
	public static final int PR_OWN_STORE_ENTRYID = (0x3E060102);
	public static final int PR_RESOURCE_PATH = (0x3E07001F);
	public static final int PR_STATUS_STRING = (0x3E08001F);
	/**
	 * The name is used as it stands; the tag is a boolean (0x000B) at id 0x3E09.
	 */
	public static final int PR_X400_DEFERRED_DELIVERY_CANCE = (0x3E09000B);
	public static final int PR_HEADER_FOLDER_ENTRYID = (0x3E0A0102);
	public static final int PR_REMOTE_PROGRESS = (0x3E0B0003);
	public static final int PR_REMOTE_PROGRESS_TEXT = (0x3E0C001F);
	public static final int PR_REMOTE_VALIDATE_OK = (0x3E0D000B);

	/**
	 * Control block with ids 0x3F00 to 0x3F08; the positions and deltas are 32-bit integers.
	 */
	public static final int PR_CONTROL_FLAGS = (0x3F000003);
	public static final int PR_CONTROL_STRUCTURE = (0x3F010102);
	public static final int PR_CONTROL_TYPE = (0x3F020003);
	public static final int PR_DELTAX = (0x3F030003);
	public static final int PR_DELTAY = (0x3F040003);
	public static final int PR_XPOS = (0x3F050003);
	public static final int PR_YPOS = (0x3F060003);
	public static final int PR_CONTROL_ID = (0x3F070102);
	public static final int PR_INITIAL_DETAILS_PANE = (0x3F080003);


	/**
	 * Ten distinct bits from 0x1 to 0x200; for example, a value of 0x11 means MSGFLAG_READ and
	 * MSGFLAG_HASATTACH are both set.
	 */
	public static final int MSGFLAG_READ = 0x00000001;
	public static final int MSGFLAG_UNMODIFIED = 0x00000002;
	public static final int MSGFLAG_SUBMIT = 0x00000004;
	public static final int MSGFLAG_UNSENT = 0x00000008;
	public static final int MSGFLAG_HASATTACH = 0x00000010;
	public static final int MSGFLAG_FROMME = 0x00000020;
	public static final int MSGFLAG_ASSOCIATED = 0x00000040;
	public static final int MSGFLAG_RESEND = 0x00000080;
	public static final int MSGFLAG_RN_PENDING = 0x00000100;
	public static final int MSGFLAG_NRN_PENDING = 0x00000200;

	/**
	 * Distinct bits 0x1, 0x4, 0x10, 0x20 and 0x40; 0x2 and 0x8 are not used in this group.
	 */
	public static final int SUPPRESS_RECEIPT = 0x1;
	public static final int CLEAR_READ_FLAG = 0x4;
	public static final int GENERATE_RECEIPT_ONLY = 0x10;
	public static final int CLEAR_RN_PENDING = 0x20;
	public static final int CLEAR_NRN_PENDING = 0x40;

	/**
	 * Inclusive bounds covering 16 ids (0x67F0–0x67FF). PR_PROFILE_SECURE_MAILBOX has id 0x67F0,
	 * the lower bound, and pidSecureProfileMin has the same value.
	 */
	public static final int PROP_ID_SECURE_MIN = 0x67F0;
	public static final int PROP_ID_SECURE_MAX = 0x67FF;

	/**
	 * These are ids, not tags. PR_ACL_TABLE has id 0x3FE0 and PR_SOURCE_KEY has id 0x65E0,
	 * matching the two minimums.
	 */
	public static final int pidExchangeXmitReservedMin = 0x3FE0;
	public static final int pidExchangeNonXmitReservedMin = 0x65E0;


	/**
	 * Equals the id of PR_PROFILE_VERSION (0x66000003 >>> 16).
	 */
	public static final int pidProfileMin = 0x6600;

	/**
	 * Equals the id shared by PR_DISABLE_WINSOCK and PR_IN_TRANSIT.
	 */
	public static final int pidStoreMin = 0x6618;


	/**
	 * Equals the id of PR_FOLDER_CHILD_COUNT; PR_RIGHTS takes the next id, 0x6639.
	 */
	public static final int pidFolderMin = 0x6638;
	public static final int pidMessageReadOnlyMin = 0x6640;
	/**
	 * Equals the id of PR_GW_ADMIN_OPERATIONS (0x6658).
	 */
	public static final int pidMessageWriteableMin = 0x6658;


	/**
	 * Equals the id of PR_IN_CONFLICT (0x666C).
	 */
	public static final int pidAttachReadOnlyMin = 0x666C;
	public static final int pidSpecialMin = 0x6670;


	/**
	 * Equals the id of PR_REPLICATION_STYLE, the first of the replication tags.
	 */
	public static final int pidAdminMin = 0x6690;


	/**
	 * Same value as PROP_ID_SECURE_MIN.
	 */
	public static final int pidSecureProfileMin = 0x67F0;

	/**
	 * A byte array is not a compile-time constant, unlike the int fields. It holds 16 elements,
	 * and the (byte) casts are needed because Java bytes are signed (-128 to 127), so literals
	 * above 0x7F do not fit without them.
	 */
	public static final byte[] pbGlobalProfileSectionGuid = {
		0x13, (byte) 0xDB, (byte) 0xB0, (byte) 0xC8, (byte) 0xAA, 0x05, 0x10, 0x1A,
		(byte) 0x9B, (byte) 0xB0, 0x00, (byte) 0xAA, 0x00, 0x2F, (byte) 0xC4, 0x5A
	};

	/* Profile properties */
	public static final int PR_PROFILE_VERSION = (0x66000003);
	/**
	 * The profile tags use ids 0x6600 to 0x6617, from pidProfileMin up to just below pidStoreMin.
	 */
	public static final int PR_PROFILE_CONFIG_FLAGS = (0x66010003);
	public static final int PR_PROFILE_HOME_SERVER = (0x6602001E);
	public static final int PR_PROFILE_HOME_SERVER_DN = (0x6612001E);
	/**
	 * Low word 0x101E: a list of 8-bit strings.
	 */
	public static final int PR_PROFILE_HOME_SERVER_ADDRS = (0x6613101E);
	public static final int PR_PROFILE_USER = (0x6603001E);
	public static final int PR_PROFILE_CONNECT_FLAGS = (0x66040003);
	public static final int PR_PROFILE_TRANSPORT_FLAGS = (0x66050003);
	public static final int PR_PROFILE_UI_STATE = (0x66060003);
	/**
	 * Shares id 0x6609 with PR_PROFILE_OPEN_FLAGS (0x66090003); the two differ only in type
	 * (0x001E versus 0x0003).
	 */
	public static final int PR_PROFILE_BINDING_ORDER = (0x6609001E);
	public static final int PR_PROFILE_MAX_RESTRICT = (0x660D0003);
	public static final int PR_PROFILE_AB_FILES_PATH = (0x660E001E);
	public static final int PR_PROFILE_OFFLINE_STORE_PATH = (0x6610001E);
	public static final int PR_PROFILE_OFFLINE_INFO = (0x66110102);
	public static final int PR_PROFILE_ADDR_INFO = (0x66870102);
	public static final int PR_PROFILE_OPTIONS_DATA = (0x66890102);
	/**
	 * Id 0x67F0 lies inside the PROP_ID_SECURE_MIN–PROP_ID_SECURE_MAX range.
	 */
	public static final int PR_PROFILE_SECURE_MAILBOX = (0x67F00102);
	/**
	 * Shares id 0x6618 with PR_IN_TRANSIT (0x6618000B); the types differ (32-bit integer versus
	 * boolean).
	 */
	public static final int PR_DISABLE_WINSOCK = (0x66180003);

	/**
	 * Has the same value as PR_PST_ENCRYPTION, so the two names refer to one property.
	 */
	public static final int PR_OST_ENCRYPTION = (0x67020003);
	/**
	 * The three OSTF_ bits have the same values as the three PSTF_ bits; the first is negative as
	 * an int.
	 */
	public static final int OSTF_NO_ENCRYPTION = 0x80000000;
	public static final int OSTF_COMPRESSABLE_ENCRYPTION = 0x40000000;
	public static final int OSTF_BEST_ENCRYPTION = 0x20000000;

	public static final int PR_PROFILE_OPEN_FLAGS = (0x66090003);
	public static final int PR_PROFILE_TYPE = (0x660A0003);
	public static final int PR_PROFILE_MAILBOX = (0x660B001E);
	public static final int PR_PROFILE_SERVER = (0x660C001E);
	public static final int PR_PROFILE_SERVER_DN = (0x6614001E);
	public static final int PR_PROFILE_FAVFLD_DISPLAY_NAME = (0x660F001E);
	public static final int PR_PROFILE_FAVFLD_COMMENT = (0x6615001E);
	public static final int PR_PROFILE_ALLPUB_DISPLAY_NAME = (0x6616001E);
	public static final int PR_PROFILE_ALLPUB_COMMENT = (0x6617001E);

	/**
	 * 0x501 is 1281 in decimal.
	 */
	public static final int PROFILE_VERSION = 0x501;

	/* PR_PROFILE_CONFIG_FLAGS bits */
	public static final int CONFIG_SERVICE = 0x00000001;
	/**
	 * These are distinct bits; for example, CONFIG_SHOW_STARTUP_UI | CONFIG_SHOW_CONNECT_UI gives
	 * 0x6.
	 */
	public static final int CONFIG_SHOW_STARTUP_UI = 0x00000002;
	public static final int CONFIG_SHOW_CONNECT_UI = 0x00000004;
	public static final int CONFIG_PROMPT_FOR_CREDENTIALS = 0x00000008;

	/* PR_PROFILE_CONNECT_FLAGS bits */
	public static final int CONNECT_USE_ADMIN_PRIVILEGE = 0x00000001;
	/**
	 * Bit values 1 and 2 may be OR-ed together into 0x3.
	 */
	public static final int CONNECT_NO_RPC_ENCRYPTION = 0x00000002;

	/* PR_PROFILE_TRANSPORT_FLAGS bits */
	public static final int TRANSPORT_DOWNLOAD = 0x00000001;
	public static final int TRANSPORT_UPLOAD = 0x00000002;

	/* PR_PROFILE_OPEN_FLAGS bits */
	public static final int OPENSTORE_USE_ADMIN_PRIVILEGE = 0x00000001;
	/**
	 * Seven distinct bits from 0x1 to 0x40, combinable with |.
	 */
	public static final int OPENSTORE_PUBLIC = 0x00000002;
	public static final int OPENSTORE_HOME_LOGON = 0x00000004;
	public static final int OPENSTORE_TAKE_OWNERSHIP = 0x00000008;
	public static final int OPENSTORE_OVERRIDE_HOME_MDB = 0x00000010;
	public static final int OPENSTORE_TRANSPORT = 0x00000020;
	public static final int OPENSTORE_REMOTE_TRANSPORT = 0x00000040;

	/* PR_PROFILE_TYPE values */
	public static final int PROFILE_PRIMARY_USER = 1;
	/**
	 * These are enumerated values 1 to 4, not bits: PROFILE_PUBLIC_STORE (3) equals
	 * PROFILE_PRIMARY_USER | PROFILE_DELEGATE, so compare with ==.
	 */
	public static final int PROFILE_DELEGATE = 2;
	public static final int PROFILE_PUBLIC_STORE = 3;
	public static final int PROFILE_SUBSCRIPTION = 4;

	/**
	 * Like the array above, each of these four holds exactly 16 bytes and is not a compile-time
	 * constant.
	 */
	public static final byte[] pbExchangeProviderPrimaryUserGuid = {
		0x54, (byte) 0x94, (byte) 0xA1, (byte) 0xC0, 0x29, 0x7F, 0x10, 0x1B,
		(byte) 0xA5, (byte) 0x87, 0x08, 0x00, 0x2B, 0x2A, 0x25, 0x17
	};
	public static final byte[] pbExchangeProviderDelegateGuid = {
		(byte) 0x9E, (byte) 0xB4, 0x77, 0x00, 0x74, (byte) 0xE4, 0x11, (byte) 0xCE,
		(byte) 0x8C, 0x5E, 0x00, (byte) 0xAA, 0x00, 0x42, 0x54, (byte) 0xE2
	};
	public static final byte[] pbExchangeProviderPublicGuid = {
		0x78, (byte) 0xB2, (byte) 0xFA, 0x70, (byte) 0xAF, (byte) 0xF7, 0x11, (byte) 0xCD,
		(byte) 0x9B, (byte) 0xC8, 0x00, (byte) 0xAA, 0x00, 0x2F, (byte) 0xC4, 0x5A
	};
	public static final byte[] pbExchangeProviderXportGuid = {
		(byte) 0xA9, 0x06, 0x40, (byte) 0xE0, (byte) 0xD6, (byte) 0x93, 0x11, (byte) 0xCD,
		(byte) 0xAF, (byte) 0x95, 0x00, (byte) 0xAA, 0x00, 0x4A, 0x35, (byte) 0xC3
	};

	/* Store object properties */
	public static final int PR_USER_ENTRYID = (0x66190102);
	/**
	 * Store tags use ids 0x6619 to 0x6633. Ids 0x6620 to 0x6626 that are missing here appear near
	 * the top, for example PR_NON_IPM_SUBTREE_ENTRYID (0x6620).
	 */
	public static final int PR_USER_NAME = (0x661A001E);
	public static final int PR_OOF_STATE = (0x661D000B);
	public static final int PR_HIERARCHY_SERVER = (0x6633001F);
	public static final int PR_SCHEDULE_FOLDER_ENTRYID = (0x661E0102);
	public static final int PR_IPM_DAF_ENTRYID = (0x661F0102);
	public static final int PR_EFORMS_REGISTRY_ENTRYID = (0x66210102);
	public static final int PR_EFORMS_FOR_LOCALE_ENTRYID = (0x66240102);
	public static final int PR_OFFLINE_MESSAGE_ENTRYID = (0x66270102);
	public static final int PR_GW_MTSIN_ENTRYID = (0x66280102);
	public static final int PR_GW_MTSOUT_ENTRYID = (0x66290102);
	public static final int PR_TRANSFER_ENABLED = (0x662A000B);
	public static final int PR_TEST_LINE_SPEED = (0x662B0102);
	/**
	 * These four have low word 0x000D, so they are object-typed rather than scalar.
	 */
	public static final int PR_HIERARCHY_SYNCHRONIZER = (0x662C000D);
	public static final int PR_CONTENTS_SYNCHRONIZER = (0x662D000D);
	public static final int PR_COLLECTOR = (0x662E000D);
	public static final int PR_FAST_TRANSFER = (0x662F000D);
	public static final int PR_STORE_OFFLINE = (0x6632000B);
	public static final int PR_IN_TRANSIT = (0x6618000B);

	/* Replication properties */
	public static final int PR_REPLICATION_STYLE = (0x66900003);
	public static final int PR_REPLICATION_SCHEDULE = (0x66910102);
	public static final int PR_REPLICATION_MESSAGE_PRIORITY = (0x66920003);
	public static final int PR_OVERALL_MSG_AGE_LIMIT = (0x66930003);
	public static final int PR_REPLICATION_ALWAYS_INTERVAL = (0x66940003);
	public static final int PR_REPLICATION_MSG_SIZE = (0x66950003);

	/**
	 * Plain numbers with no unit given in the code; PR_REPLICATION_ALWAYS_INTERVAL and
	 * PR_REPLICATION_MSG_SIZE are the 32-bit tags nearest in name.
	 */
	public static final int STYLE_ALWAYS_INTERVAL_DEFAULT = 15;
	public static final int REPLICATION_MESSAGE_SIZE_LIMIT_DEFAULT = 100;

	/* PR_REPLICATION_STYLE values */
	public static final int STYLE_NEVER = 0;
	public static final int STYLE_NORMAL = 1;
	public static final int STYLE_ALWAYS = 2;
	/**
	 * -1 has all 32 bits set (0xFFFFFFFF), so any mask test against it succeeds; it must be
	 * compared with ==.
	 */
	public static final int STYLE_DEFAULT = -1;

	/**
	 * Ids 0x65E0 to 0x65E3 start at pidExchangeNonXmitReservedMin; PR_SYNCHRONIZE_FLAGS further
	 * down takes 0x65E4.
	 */
	public static final int PR_SOURCE_KEY = (0x65E00102);
	public static final int PR_PARENT_SOURCE_KEY = (0x65E10102);
	public static final int PR_CHANGE_KEY = (0x65E20102);
	public static final int PR_PREDECESSOR_CHANGE_LIST = (0x65E30102);

	/* Folder properties */
	public static final int PR_RIGHTS = (0x66390003);
	/**
	 * PR_ACL_TABLE and PR_ACL_DATA share id 0x3FE0, and the two rules tags share 0x3FE1. In each
	 * pair the tags differ only in type: 0x000D object versus 0x0102 binary.
	 */
	public static final int PR_ACL_TABLE = (0x3FE0000D);
	public static final int PR_RULES_TABLE = (0x3FE1000D);
	public static final int PR_HAS_RULES = (0x663A000B);
	public static final int PR_ADDRESS_BOOK_ENTRYID = (0x663B0102);
	/**
	 * Binary form of the same id as PR_ACL_TABLE; comparing ids alone cannot tell the two apart.
	 */
	public static final int PR_ACL_DATA = (0x3FE00102);
	public static final int PR_RULES_DATA = (0x3FE10102);
	public static final int PR_FOLDER_DESIGN_FLAGS = (0x3FE20003);
	public static final int PR_DESIGN_IN_PROGRESS = (0x3FE4000B);
	public static final int PR_SECURE_ORIGINATION = (0x3FE5000B);
	public static final int PR_PUBLISH_IN_ADDRESS_BOOK = (0x3FE6000B);
	public static final int PR_RESOLVE_METHOD = (0x3FE70003);
	public static final int PR_ADDRESS_BOOK_DISPLAY_NAME = (0x3FE8001F);
	public static final int PR_EFORMS_LOCALE_ID = (0x3FE90003);
	/**
	 * Ids 0x6698 (binary) and 0x6699 (32-bit integer).
	 */
	public static final int PR_REPLICA_LIST = (0x66980102);
	public static final int PR_OVERALL_AGE_LIMIT = (0x66990003);

	/* PR_RESOLVE_METHOD values */
	public static final int RESOLVE_METHOD_DEFAULT = 0;
	/**
	 * Enumerated values 0, 1 and 2; RESOLVE_METHOD_DEFAULT is zero, so it cannot be detected with
	 * &.
	 */
	public static final int RESOLVE_METHOD_LAST_WRITER_WINS = 1;
	public static final int RESOLVE_METHOD_NO_CONFLICT_NOTIFICATION = 2;

	/**
	 * Id 0x663C, between PR_ADDRESS_BOOK_ENTRYID (0x663B) and PR_OFFLINE_FLAGS (0x663D).
	 */
	public static final int PR_PUBLIC_FOLDER_ENTRYID = (0x663C0102);

	/* Message properties */
	public static final int PR_HAS_NAMED_PROPERTIES = (0x664A000B);
	/**
	 * The message ids come from two ranges: 0x3FEA–0x3FFB and 0x6644–0x6651.
	 */
	public static final int PR_LAST_MODIFIER_NAME = (0x3FFA001F);
	public static final int PR_LAST_MODIFIER_ENTRYID = (0x3FFB0102);
	public static final int PR_HAS_DAMS = (0x3FEA000B);
	public static final int PR_RULE_TRIGGER_HISTORY = (0x3FF20102);
	public static final int PR_MOVE_TO_STORE_ENTRYID = (0x3FF30102);
	public static final int PR_MOVE_TO_FOLDER_ENTRYID = (0x3FF40102);
	public static final int PR_REPLICA_SERVER = (0x6644001F);
	public static final int PR_DEFERRED_SEND_NUMBER = (0x3FEB0003);
	public static final int PR_DEFERRED_SEND_UNITS = (0x3FEC0003);
	public static final int PR_EXPIRY_NUMBER = (0x3FED0003);
	public static final int PR_EXPIRY_UNITS = (0x3FEE0003);
	public static final int PR_DEFERRED_SEND_TIME = (0x3FEF0040);
	public static final int PR_GW_ADMIN_OPERATIONS = (0x66580003);
	/**
	 * Binary tags at ids 0x1100 and 0x1101.
	 */
	public static final int PR_P1_CONTENT = (0x11000102);
	public static final int PR_P1_CONTENT_TYPE = (0x11010102);
	public static final int PR_CLIENT_ACTIONS = (0x66450102);
	public static final int PR_DAM_ORIGINAL_ENTRYID = (0x66460102);
	public static final int PR_DAM_BACK_PATCHED = (0x6647000B);
	public static final int PR_RULE_ERROR = (0x66480003);
	public static final int PR_RULE_ACTION_TYPE = (0x66490003);
	/**
	 * Ids are hex, so 0x6650 follows 0x6649. The ids in between, 0x664A and 0x664B, belong to
	 * PR_HAS_NAMED_PROPERTIES and PR_REPLICA_VERSION.
	 */
	public static final int PR_RULE_ACTION_NUMBER = (0x66500003);
	public static final int PR_RULE_FOLDER_ENTRYID = (0x66510102);
	public static final int PR_CONFLICT_ENTRYID = (0x3FF00102);
	public static final int PR_MESSAGE_LOCALE_ID = (0x3FF10003);
	public static final int PR_STORAGE_QUOTA_LIMIT = (0x3FF50003);
	public static final int PR_EXCESS_STORAGE_USED = (0x3FF60003);
	public static final int PR_SVR_GENERATING_QUOTA_MSG = (0x3FF7001F);
	public static final int PR_DELEGATED_BY_RULE = (0x3FE3000B);

	/**
	 * A single bit, 0x800.
	 */
	public static final int MSGSTATUS_IN_CONFLICT = 0x00000800;

	/**
	 * A boolean at id 0x666C, equal to pidAttachReadOnlyMin.
	 */
	public static final int PR_IN_CONFLICT = (0x666C000B);

	/* Message transport properties */
	public static final int PR_ORIGINATOR_NAME = (0x665B001F);
	/**
	 * Transport ids run from 0x665B to 0x6669; PR_INTERNAL_TRACE_INFO below takes 0x666A.
	 */
	public static final int PR_ORIGINATOR_ADDR = (0x665C001F);
	public static final int PR_ORIGINATOR_ADDRTYPE = (0x665D001F);
	public static final int PR_ORIGINATOR_ENTRYID = (0x665E0102);
	public static final int PR_ARRIVAL_TIME = (0x665F0040);
	public static final int PR_TRACE_INFO = (0x66600102);
	/**
	 * Declared out of id order: 0x666A sits between PR_TRACE_INFO (0x6660) and
	 * PR_SUBJECT_TRACE_INFO (0x6661).
	 */
	public static final int PR_INTERNAL_TRACE_INFO = (0x666A0102);
	public static final int PR_SUBJECT_TRACE_INFO = (0x66610102);
	public static final int PR_RECIPIENT_NUMBER = (0x66620003);
	public static final int PR_MTS_SUBJECT_ID = (0x66630102);
	public static final int PR_REPORT_DESTINATION_NAME = (0x6664001F);
	public static final int PR_REPORT_DESTINATION_ENTRYID = (0x66650102);
	public static final int PR_CONTENT_SEARCH_KEY = (0x66660102);
	public static final int PR_FOREIGN_ID = (0x66670102);
	public static final int PR_FOREIGN_REPORT_ID = (0x66680102);
	public static final int PR_FOREIGN_SUBJECT_ID = (0x66690102);
	/**
	 * Both names equal PR_MESSAGE_SUBMISSION_ID (0x00470102), so all three refer to one property.
	 */
	public static final int PR_MTS_ID = (PR_MESSAGE_SUBMISSION_ID);
	public static final int PR_MTS_REPORT_ID = (PR_MESSAGE_SUBMISSION_ID);

	/**
	 * 253 is 0xFD, the low word of PR_RULE_CONDITION; 254 is 0xFE, the low word of
	 * PR_RULE_ACTIONS.
	 */
	public static final int PT_SRESTRICTION = 253;
	public static final int PT_ACTIONS = 254;

	/**
	 * Four distinct bits, 0x1 to 0x8.
	 */
	public static final int MDB_FOLDER_IPM = 0x00000001;
	public static final int MDB_FOLDER_SEARCH = 0x00000002;
	public static final int MDB_FOLDER_NORMAL = 0x00000004;
	public static final int MDB_FOLDER_RULES = 0x00000008;

	/**
	 * These continue the bit sequence at 0x10 and 0x20, so they do not collide with the four
	 * above.
	 */
	public static final int MDB_NON_IPM = 0x00000010;
	public static final int MDB_IPM = 0x00000020;

	/* Mailbox size limit states */
	public static final int MDB_LIMIT_BELOW = 0x00000001;
	/**
	 * Four distinct bits from 0x1 to 0x8.
	 */
	public static final int MDB_LIMIT_ISSUE_WARNING = 0x00000002;
	public static final int MDB_LIMIT_PROHIBIT_SEND = 0x00000004;
	public static final int MDB_LIMIT_NO_CHECK = 0x00000008; /* Mailbox size is not checked */

	/**
	 * SYNC_UNICODE, SYNC_SOFT_DELETE and SYNC_READ are all 0x1, and SYNC_EXPIRY equals
	 * SYNC_NO_DELETIONS (0x2). A bit value therefore has meaning only within its own flag word.
	 */
	public static final int SYNC_UNICODE = 0x00000001;

	/**
	 * Two distinct bits, 0x1 and 0x2.
	 */
	public static final int SYNC_SOFT_DELETE = 0x00000001;
	public static final int SYNC_EXPIRY = 0x00000002;

	/**
	 * Same value as SYNC_UNICODE and SYNC_SOFT_DELETE.
	 */
	public static final int SYNC_READ = 0x00000001;

	/**
	 * Each size plus its pad is a multiple of four: 17 + 3 = 20, 4 + 0 = 4 and 33 + 3 = 36.
	 */
	static public final int MAX_ADMD_NAME_SIZ = 17;
	static public final int MAX_PRMD_NAME_SIZ = 17;
	static public final int MAX_COUNTRY_NAME_SIZ = 4;
	static public final int MAX_MTA_NAME_SIZ = 33;
	static public final int ADMN_PAD = 3;
	static public final int PRMD_PAD = 3;
	static public final int COUNTRY_PAD = 0;
	static public final int MTA_PAD = 3;

	/* Flags for ModifyTable */
	public static final int ROWLIST_REPLACE = 0x00000001;

	/* Row modification actions */
	public static final int ROW_ADD = 0x00000001;
	/**
	 * Three distinct bits: 0x1, 0x2 and 0x4.
	 */
	public static final int ROW_MODIFY = 0x00000002;
	public static final int ROW_REMOVE = 0x00000004;
	/**
	 * Worked value: 0x1 | 0x4 = 5. Since (5 & ROW_ADD) != 0, a test with & also matches ROW_EMPTY;
	 * only == separates the two.
	 */
	public static final int ROW_EMPTY = (ROW_ADD | ROW_REMOVE);

	/**
	 * 64-bit integer (0x0014); PR_MEMBER_NAME below is an 8-bit string (0x001E).
	 */
	public static final int PR_MEMBER_ID = (0x66710014);
	public static final int PR_MEMBER_NAME = (0x6672001E);
	/**
	 * Same value as PR_ENTRYID (0x0FFF0102), so the two cannot both be case labels in one switch.
	 */
	public static final int PR_MEMBER_ENTRYID = (0x0FFF0102);
	public static final int PR_MEMBER_RIGHTS = (0x66730003);

	/* Folder Rights*/
	public static final int frightsReadAny = 0x0001;
	/**
	 * The rights are single bits from 0x1 to 0x400 and combine with |.
	 */
	public static final int frightsCreate = 0x0002;
	//	0x0000 0004 unused
	public static final int frightsEditOwned = 0x0008;
	public static final int frightsDeleteOwned = 0x0010;
	public static final int frightsEditAny = 0x0020;
	public static final int frightsDeleteAny = 0x0040;
	public static final int frightsCreateSubfolder = 0x0080;
	public static final int frightsOwner = 0x0100;
	public static final int frightsContact = 0x0200;
	/**
	 * The highest rights bit, 0x400.
	 */
	public static final int frightsVisible = 0x0400;



	/* Aggregated folder rights*/
	public static final int rightsNone = 0;
	/**
	 * Worked value: 0x0001.
	 */
	public static final int rightsReadOnly = (frightsReadAny);
	/**
	 * Worked value: 0x0001 | 0x0020 = 0x0021.
	 */
	public static final int rightsReadWrite = (frightsReadAny | frightsEditAny);
	/**
	 * Worked value: 0x1 | 0x2 | 0x8 | 0x10 | 0x20 | 0x40 | 0x80 | 0x100 = 0x1FB. frightsContact
	 * (0x200) and frightsVisible (0x400) are not included, so a value can hold bits beyond
	 * rightsAll.
	 */
	public static final int rightsAll = (frightsReadAny | frightsCreate | frightsEditOwned | frightsDeleteOwned | frightsEditAny | frightsDeleteAny | frightsCreateSubfolder | frightsOwner);

	/* Rules properties */
	public static final int PR_RULE_ID = (0x66740014);
	/**
	 * Rules ids run from 0x6674 to 0x6684. PR_RULE_ID uses 0x0014, a 64-bit integer.
	 */
	public static final int PR_RULE_IDS = (0x66750102);
	public static final int PR_RULE_SEQUENCE = (0x66760003);
	public static final int PR_RULE_STATE = (0x66770003);
	public static final int PR_RULE_USER_FLAGS = (0x66780003);
	/**
	 * Type 0x00FD matches PT_SRESTRICTION.
	 */
	public static final int PR_RULE_CONDITION = (0x667900FD);
	/**
	 * Type 0x00FE matches PT_ACTIONS. The id jumps in hex from 0x6679 to 0x6680, so 0x667A–0x667F
	 * are not used here.
	 */
	public static final int PR_RULE_ACTIONS = (0x668000FE);
	public static final int PR_RULE_PROVIDER = (0x6681001E);
	public static final int PR_RULE_NAME = (0x6682001F);
	public static final int PR_RULE_LEVEL = (0x66830003);
	public static final int PR_RULE_PROVIDER_DATA = (0x66840102);

	/* PR_RULE_STATE bits */
	public static final int ST_DISABLED = 0x00000000;
	/**
	 * ST_DISABLED is zero, so (state & ST_DISABLED) is always 0; of the two, only the ST_ENABLED
	 * bit can be checked with &.
	 */
	public static final int ST_ENABLED = 0x00000001;
	public static final int ST_ERROR = 0x00000002;
	public static final int ST_ONLY_WHEN_OOF = 0x00000004;
	public static final int ST_KEEP_OOF_HIST = 0x00000008;
	public static final int ST_EXIT_LEVEL = 0x00000010;
	/**
	 * Equal to Integer.MIN_VALUE, so it is negative as an int; test it with & and != 0.
	 */
	public static final int ST_CLEAR_OOF_HIST = 0x80000000;

	/**
	 * 0xFF is 255, the largest value that fits in one unsigned byte.
	 */
	public static final int NULL_RESTRICTION = 0xFF;

	/**
	 * A decimal code, 100.
	 */
	public static final int RELOP_MEMBER_OF_DL = 100;

	/**
	 * These are enumerated values 1 to 0x0B, not bits: OP_MOVE | OP_COPY equals OP_REPLY (3), so
	 * compare with ==.
	 */
	public static final int OP_MOVE = 0x01;
	public static final int OP_COPY = 0x02;
	public static final int OP_REPLY = 0x03;
	public static final int OP_OOF_REPLY = 0x04;
	public static final int OP_DEFER_ACTION = 0x05;
	public static final int OP_BOUNCE = 0x06;
	public static final int OP_FORWARD = 0x07;
	public static final int OP_DELEGATE = 0x08;
	public static final int OP_TAG = 0x09;
	public static final int OP_DELETE = 0x0A;
	public static final int OP_MARK_AS_REA = 0x0B;

	/**
	 * A single bit, 0x1.
	 */
	public static final int DO_NOT_SEND_TO_ORIGINATOR = 0x00000001;
	/**
	 * The bounce codes are decimal: 13, 31 and 38, which are 0x0D, 0x1F and 0x26.
	 */
	public static final int BOUNCE_MESSAGE_SIZE_TOO_LARGE = 13;
	public static final int BOUNCE_FORMS_MISMATCH = 31;
	public static final int BOUNCE_ACCESS_DENIED = 38;

	/**
	 * Both prefixes end in a dot, so appending a suffix with + gives a full class name, and a name
	 * can be matched against a prefix with startsWith.
	 */
	public static final String szReplyTemplateMsgClassPrefix = "IPM.Note.Rules.ReplyTemplate.";
	public static final String szOofTemplateMsgClassPrefix = "IPM.Note.Rules.OofTemplate.";

	// rules message schema versions
	public static final int EDK_RULES_VERSION = 1;

	/**
	 * Unlike the two prefixes above, these are full strings with no trailing dot.
	 */
	public static final String szDamMsgClass = "IPC.Microsoft Exchange 4.0.Deferred Action";
	public static final String szDemMsgClass = "IPC.Microsoft Exchange 4.0.Deferred Error";

	// General rule errors (PR_RULE_ERROR values):

	public static final int RULE_ERR_UNKNOWN = 0x01; // rule error code unset
	public static final int RULE_ERR_LOAD = 0x02; // rule loading from storage error
	public static final int RULE_ERR_DELIVERY = 0x03; // delivering message failed
	public static final int RULE_ERR_PARSING = 0x04; // rule actions parsing error
	public static final int RULE_ERR_CREATE_DAE = 0x05; // DAE creation error
	public static final int RULE_ERR_NO_FOLDER = 0x06; // folder in rule action not found
	public static final int RULE_ERR_NO_RIGHTS = 0x07; // no right on folder as specified in rule
	public static final int RULE_ERR_CREATE_DAM = 0x08; // DAM creation error
	public static final int RULE_ERR_NO_SENDAS = 0x09; // delegate has no right to perform task
	public static final int RULE_ERR_NO_TEMPLATE = 0x0A; // bounce/reply/oof template messages not found
	public static final int RULE_ERR_EXECUTION = 0x0B; // rule execution failed 
	public static final int RULE_ERR_QUOTA_EXCEEDED = 0x0C; // storage limit reached

	/**
	 * Inclusive bounds 0x01 to 0x0C (12 codes), equal to RULE_ERR_UNKNOWN and
	 * RULE_ERR_QUOTA_EXCEEDED. A range check is RULE_ERR_FIRST <= e && e <= RULE_ERR_LAST, and a
	 * new code above 0x0C falls outside it unless RULE_ERR_LAST is raised.
	 */
	public static final int RULE_ERR_FIRST = 0x01;
	public static final int RULE_ERR_LAST = 0x0C;

	/* Store statistics properties */
	public static final int PR_NT_USER_NAME = (0x66A0001F);
	/**
	 * Store statistics ids run from 0x66A0 to 0x66B7, with 0x66B5 defined near the top as
	 * PR_FOLDER_PATHNAME.
	 */
	public static final int PR_LOCALE_ID = (0x66A10003);
	public static final int PR_LAST_LOGON_TIME = (0x66A20040);
	public static final int PR_LAST_LOGOFF_TIME = (0x66A30040);
	/**
	 * 32-bit integer (0x0003).
	 */
	public static final int PR_STORAGE_LIMIT_INFORMATION = (0x66A40003);
	public static final int PR_FOLDER_FLAGS = (0x66A80003);
	public static final int PR_LAST_ACCESS_TIME = (0x66A90040);
	public static final int PR_RESTRICTION_COUNT = (0x66AA0003);
	public static final int PR_CATEG_COUNT = (0x66AB0003);
	public static final int PR_CACHED_COLUMN_COUNT = (0x66AC0003);
	public static final int PR_NORMAL_MSG_W_ATTACH_COUNT = (0x66AD0003);
	public static final int PR_ASSOC_MSG_W_ATTACH_COUNT = (0x66AE0003);
	public static final int PR_RECIPIENT_ON_NORMAL_MSG_COUNT = (0x66AF0003);
	public static final int PR_RECIPIENT_ON_ASSOC_MSG_COUNT = (0x66B00003);
	public static final int PR_ATTACH_ON_NORMAL_MSG_COUNT = (0x66B10003);
	public static final int PR_ATTACH_ON_ASSOC_MSG_COUNT = (0x66B20003);
	public static final int PR_NORMAL_MESSAGE_SIZE = (0x66B30003);
	/**
	 * Same id, 0x66B3, as PR_NORMAL_MESSAGE_SIZE, with type 0x0014 instead of 0x0003, so it is
	 * read as a 64-bit long.
	 */
	public static final int PR_NORMAL_MESSAGE_SIZE_EXTENDED = (0x66B30014);
	public static final int PR_ASSOC_MESSAGE_SIZE = (0x66B40003);
	public static final int PR_ASSOC_MESSAGE_SIZE_EXTENDED = (0x66B40014);
	/**
	 * Ids 0x66B6 and 0x66B7 close the statistics block.
	 */
	public static final int PR_OWNER_COUNT = (0x66B60003);
	public static final int PR_CONTACT_COUNT = (0x66B70003);
	/**
	 * The 64-bit counterpart of PR_MESSAGE_SIZE: both use id 0x0E08.
	 */
	public static final int PR_MESSAGE_SIZE_EXTENDED = (0x0E080014);


	/* TransferObjects (CopyTo/CopyProps/MoveTo/MoveProps) Flags: */
	public static final int TRANSFER_COPYTO = 0x00000001;
	/**
	 * These are enumerated values 1 to 4, not bits.
	 */
	public static final int TRANSFER_COPYPROPS = 0x00000002;
	/**
	 * 3 equals TRANSFER_COPYTO | TRANSFER_COPYPROPS, so these values must be compared with ==.
	 */
	public static final int TRANSFER_COPYMESSAGES = 0x00000003;
	public static final int TRANSFER_COPYFOLDER = 0x00000004;


	/*!*** Synchronize Flags For CreateSynchronizer ***********************/
 	public static final int SYNC_NO_DELETIONS = 0x00000002;
	/**
	 * Distinct bits from 0x2 to 0x200; bit 0x1 is not defined in this group.
	 */
	public static final int SYNC_NO_SOFT_DELETIONS = 0x00000004;
	public static final int SYNC_READ_STATE = 0x00000008;
	public static final int SYNC_ASSOCIATED = 0x00000010;
	public static final int SYNC_NORMAL = 0x00000020;
	public static final int SYNC_NO_CONFLICTS = 0x00000040;
	public static final int SYNC_ONLY_SPECIFIED_PROPS = 0x00000080;
	public static final int SYNC_NO_FOREIGN_KEYS = 0x00000100;
	public static final int SYNC_LIMITED_IMESSAGE = 0x00000200;

	/**
	 * A 32-bit integer at id 0x663D.
	 */
	public static final int PR_OFFLINE_FLAGS = (0x663D0003);

	/* PR_OFFLINE_FLAGS bits */
	public static final int OF_AVAILABLE_OFFLINE = 0x00000001;
	/**
	 * Equal to Integer.MIN_VALUE and negative; test it with & and != 0.
	 */
	public static final int OF_FORCE = 0x80000000;

	/**
	 * Id 0x65E4 follows PR_PREDECESSOR_CHANGE_LIST (0x65E3).
	 */
	public static final int PR_SYNCHRONIZE_FLAGS = (0x65E40003);

	/* PR_SYNCHRONIZE_FLAGS bits */
	public static final int SF_DISABLE_STARTUP_SYNC = 0x00000001;

	/**
	 * Enumerated values 0 to 6 in the low bits. DT_MAILUSER is zero, so it cannot be detected with
	 * &.
	 */
	public static final int DT_MAILUSER = 0x00000000;
	public static final int DT_DISTLIST = 0x00000001;
	public static final int DT_FORUM = 0x00000002;
	public static final int DT_AGENT = 0x00000003;
	public static final int DT_ORGANIZATION = 0x00000004;
	public static final int DT_PRIVATE_DISTLIST = 0x00000005;
	public static final int DT_REMOTE_MAILUSER = 0x00000006;

	/**
	 * These values occupy bits 16 to 18 and are enumerated, not flags: DT_LOCAL (0x30000) equals
	 * DT_MODIFIABLE | DT_GLOBAL, so compare them with ==.
	 */
	public static final int DT_MODIFIABLE = 0x00010000;
	public static final int DT_GLOBAL = 0x00020000;
	/**
	 * Worked value: 0x10000 | 0x20000 = 0x30000.
	 */
	public static final int DT_LOCAL = 0x00030000;
	public static final int DT_WAN = 0x00040000;
	public static final int DT_NOT_SPECIFIC = 0x00050000;

	/**
	 * Three distinct bits in the top byte, clear of the bits used by the two groups above.
	 */
	public static final int DT_FOLDER = 0x01000000;
	public static final int DT_FOLDER_LINK = 0x02000000;
	public static final int DT_FOLDER_SPECIAL = 0x04000000;


}
