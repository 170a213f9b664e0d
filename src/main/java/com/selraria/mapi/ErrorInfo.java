/*
 * Maps numeric status codes to enum constants that each carry a one-sentence reason text, and maps
 * raw codes back to constants. Each constant goes through the private constructor with an int code
 * and a reason. getCode and getReason hand those two values back unchanged, and getFullReason
 * joins them into one display string. find works the other way, scanning the constants for a raw
 * int code and returning the match or null. The two fields are written only in the constructor, so
 * nothing about a constant changes after class initialization and no call order is required.
 */
package com.selraria.mapi;

/**
 * Codes come in two ranges that share one int field. Hex values with the high bit set (0x8004xxxx,
 * 0x8007xxxx) are failure codes. Small positive values (1002 up to 0x0A2C) are store-level codes
 * whose reasons end in their own short identifiers. Declaration order fixes ordinal() and the
 * order of values(), and find walks constants in that order, so inserting or moving constants
 * changes which one an ordinal or scan position refers to.
 */
public enum ErrorInfo implements IErrorInfo {
	/**
	 * The only constant with code zero, so find(0) returns Success; its full reason prints as
	 * "Success. (0x0)" because toHexString does not pad.
	 */
	Success(0x00000000, "Success."),
	/**
	 * Literals above 0x7FFFFFFF do not fit a positive Java int, so they are stored as negative
	 * values; 0x80004005 is held as -2147467259. An int read from a 32-bit field with the same bit
	 * pattern still compares equal in find.
	 */
	GeneralFailure(0x80004005, "The operation failed for an unspecified reason."),
	OutOfMemory(0x8007000E, "Not enough memory was available to complete the operation."),
	InvalidParameter(0x80070057, "An invalid parameter was passed to a remote procedure call."),
	NoInterface(0x80004002, "The requested interface is not supported."),
	AccessDenied(0x80070005, "The caller does not have sufficient access rights to perform the operation."),
	NotSupported(0x80040102, "The server does not support this method call."),
	InvalidCharacterWidth(0x80040103, "Unicode characters were requested when only 8-bit characters are supported, or vice versa."),
	StringTooLong(0x80040105, "In the context of this method call, a string exceeds the maximum permitted length."),
	InvalidFlag(0x80040106, "An unrecognized flag bit was passed to a method call."),
	InvalidEntryId(0x80040107, "An incorrectly formatted EntryId was passed to a method call."),
	InvalidObject(0x80040108, "A method call was made using a reference to an object that has been destroyed or is not in a viable state."),
	ObjectChanged(0x80040109, "An attempt to commit changes failed because the object was changed separately."),
	ObjectDeleted(0x8004010A, "An operation failed because the object was deleted separately."),
	ServerBusy(0x8004010B, "A table operation failed because a separate operation was in progress at the same time."),
	OutOfDisk(0x8004010D, "Not enough disk space was available to complete the operation."),
	OutOfResources(0x8004010E, "Not enough of an unspecified resource was available to complete the operation."),
	NotFound(0x8004010F, "The requested object could not be found at the server."),
	VersionMismatch(0x80040110, "Client and server versions are not compatible."),
	LogonFailed(0x80040111, "A client was unable to log on to the server."),
	/**
	 * From here on, reasons end with one or more identifiers in parentheses. getFullReason appends
	 * the hex code after them, so this constant's full reason ends with "(MAPI_E_SESSION_LIMIT,
	 * ecTooManySessions) (0x80040112)".
	 */
	TooManySessions(0x80040112, "A server or service is unable to create any more sessions. (MAPI_E_SESSION_LIMIT, ecTooManySessions)"),
	UserCanceled(0x80040113, "An operation failed because a user cancelled it. (MAPI_E_USER_CANCEL, ecUserAbort)"),
	AbortFailed(0x80040114, "A RopAbort or RopAbortSubmit request was unsuccessful. (MAPI_E_UNABLE_TO_ABORT, ecUnableToAbort)"),
	NetworkError(0x80040115, "An operation was unsuccessful because of a problem with network operations or services. (MAPI_E_NETWORK_ERROR, ecNetwork)"),
	DiskError(0x80040116, "There was a problem writing to or reading from disk. (MAPI_E_DISK_ERROR, ecWriteFault, ecReadFault)"),
	TooComplex(0x80040117, "The operation requested is too complex for the server to handle; often applied to restrictions. (MAPI_E_TOO_COMPLEX, ecTooComplex)"),
	InvalidColumn(0x80040118, "The column requested is not allowed in this type of table. (MAPI_E_BAD_COLUMN)"),
	ComputedValue(0x8004011A, "A property cannot be updated because it is read-only, computed by the server. (MAPI_E_COMPUTED, ecComputed)"),
	CorruptData(0x8004011B, "There is an internal inconsistency in a database, or in a complex property value. (MAPI_E_CORRUPT_DATA, ecCorruptData)"),
	InvalidCodepage(0x8004011E, "The server is not configured to support the code page requested by the client. (MAPI_E_UNKNOWN_CPID)"),
	InvalidLocale(0x8004011F, "The server is not configured to support the locale requested by the client. (MAPI_E_UNKNOWN_LCID)"),
	TimeSkew(0x80040123, "The operation failed due to clock skew between servers. (MAPI_E_INVALID_ACCESS_TIME, ecTimeSkew)"),
	EndOfSession(0x80040200, "Indicates that the server session has been destroyed, possibly by a server restart, and the client SHOULD reconnect. (MAPI_E_END_OF_SESSION)"),
	UnknownEntryId(0x80040201, "Indicates that the EntryId passed to OpenEntry was created by a different MAPI provider. (MAPI_E_UNKNOWN_ENTRYID)"),
	NotCompleted(0x80040400, "A complex operation such as building a table row set could not be completed. (MAPI_E_UNABLE_TO_COMPLETE, ecUnableToComplete)"),
	Timeout(0x80040401, "An asynchronous operation did not succeed within the specified timeout. (MAPI_E_TIMEOUT, ecTimeout)"),
	EmptyTable(0x80040402, "A table essential to the operation is empty. (MAPI_E_TABLE_EMPTY, ecTableEmpty)"),
	TableTooBig(0x80040403, "The table is too big for the requested operation to complete. (MAPI_E_TABLE_TOO_BIG, ecTableTooBig)"),
	InvalidBookmark(0x80040405, "The bookmark passed to a table operation was not created on the same table. (MAPI_E_INVALID_BOOKMARK, ecInvalidBookmark)"),
	ErrorWait(0x80040500, "A wait timeout has expired. (MAPI_E_WAIT, ecWait)"),
	ErrorCancel(0x80040501, "The operation had to be canceled, (MAPI_E_CANCEL, ecCancel)"),
	NoSuppress(0x80040602, "The server does not support the suppression of read receipts. (MAPI_E_NO_SUPPRESS)"),
	CollidingNames(0x80040604, "A folder or item cannot be created because one with the same name or other criteria already exists. (MAPI_E_COLLISION, ecDuplicateName)"),
	NotInitialized(0x80040605, "The subsystem is not ready. (MAPI_E_NOT_INITIALIZED, ecNotInitialized)"),
	NoRecipients(0x80040607, "A message cannot be sent because it has no recipients. (MAPI_E_NO_RECIPIENTS)"),
	AlreadySent(0x80040608, "A message cannot be opened for modification because it has already been sent. (MAPI_E_SUBMITTED, ecSubmitted)"),
	HasFolders(0x80040609, "A folder cannot be deleted because it still contains subfolders. (MAPI_E_HAS_FOLDERS, ecFolderHasChildren)"),
	HasMessages(0x8004060A, "A folder cannot be deleted because it still contains messages. (MAPI_E_HAS_MESSAGES, ecFolderHasContents)"),
	FolderCycle(0x8004060B, "A folder move or copy operation would create a cycle (typically when the request is to copy a parent folder to one of its subfolders). (MAPI_E_FOLDER_CYCLE, ecRootFolder)"),
	TooManyLocks(0x8004060D, "Too many locks have been requested. (MAPI_E_LOCKID_LIMIT, ecLockIdLimit)"),
	AmbiguousRecipient(0x80040700, "An unresolved recipient matches more than one entry in the directory. (MAPI_E_AMBIGUOUS_RECIP, ecAmbiguousRecip)"),
	SyncObjectDeleted(0x80040800, "The requested object was previously deleted. (SYNC_E_OBJECT_DELETED)"),
	IgnoreFailure(0x80040801, "An error occurred but it's safe to ignore the error, perhaps because the change in question has been superseded. (SYNC_E_IGNORE)"),
	SyncConflict(0x80040802, "Conflicting changes to an object have been detected. (SYNC_E_CONFLICT)"),
	NoParentFolder(0x80040803, "The parent folder could not be found. (SYNC_E_NO_PARENT)"),
	CycleDetected(0x80040804, "An operation would create a cycle (for instance, by copying a parent folder to one of its subfolders)."),
	NotSynchronized(0x80040805, "A sync operation did not take place, possibly due to a conflicting change. (SYNC_E_UNSYNCHRONIZED)"),
	NamedPropertyQuota(0x80040900, "The message database cannot store any more named property mappings. (MAPI_E_NAMED_PROP_QUOTA_EXCEEDED, ecNPQuotaExceeded)"),
	/**
	 * These constants are written in decimal, yet getFullReason always renders the code in hex.
	 * JetError therefore reads "... (ecJetError) (0x3ea)", and log readers will not see the
	 * decimal 1002.
	 */
	JetError(1002, "Unspecified database failure. (ecJetError)"),
	UnknownUser(1003, "Unable to identify a home message database for this user. (ecUnknownUser)"),
	Exiting(1005, "The server is in the process of stopping. (ecExiting)"),
	BadConfiguration(1006, "Protocol settings for this user are incorrect. (ecBadConfig)"),
	UnknownCodePage(1007, "The specified code page is not installed on the server. (ecUnknownCodePage)"),
	ServerMemory(1008, "The server is out of memory. (ecServerOOM, ecMemory)"),
	LoginPermission(1010, "This user does not have access rights to the mailbox. (ecLoginPerm)"),
	DatabaseRolledBack(1011, "The database has been restored and needs fixup, but cannot be fixed up. (ecDatabaseRolledBack)"),
	DatabaseCopiedError(1012, "The database file has been copied from another server. (ecDatabaseCopiedError)"),
	AuditNotAllowed(1013, "Auditing of security operations is not permitted. (ecAuditNotAllowed)"),
	ZombieUser(1014, "User has no security identifier. (ecZombieUser)"),
	UnconvertableACL(1015, "An access control list cannot be converted to NTFS format. (ecUnconvertableACL)"),
	NoFreeJetSessions(1100, "No Jet session is available. (ecNoFreeJses)"),
	DifferentJetSession(1101, "Warning, a Jet session other than the one requested was returned. (ecDifferentJses)"),
	FileRemove(1103, "An error occurred when attempting to remove a database file. (ecFileRemove)"),
	ParameterOverflow(1104, "Parameter value overflow. (ecParameterOverflow)"),
	BadVersion(1105, "Bad message store database version number. (ecBadVersion)"),
	TooManyColumns(1106, "Too many columns requested in SetColumns. (ecTooManyCols)"),
	HaveMore(1107, "A ROP has more data to return. (ecHaveMore)"),
	DatabaseError(1108, "General database problem (ecDatabaseError)"),
	IndexNameTooBig(1109, "An index name is larger than what Jet allows (ecIndexNameTooBig)"),
	UnsupportedProperty(1110, "The property data type is not supported. (ecUnsupportedProp)"),
	MessageNotSaved(1111, "During AbortSubmit, a message was not saved. (ecMsgNotSaved)"),
	UnpublishedNotification(1113, "A notification could not be published at this time. (ecUnpubNotif)"),
	DifferentRoot(1115, "Moving or copying folders to a different top-level hierarchy is not supported. (ecDifferentRoot)"),
	BadFolderName(1116, "Invalid folder name. (ecBadFolderName)"),
	AttachmentOpen(1117, "The attachment is open. (ecAttachOpen)"),
	InvalidCollapseState(1118, "The collapse state given to SetCollapseState is invalid. (ecInvClpsState)"),
	SkipMyChildren(1119, "While walking a folder tree, do not consider children of this folder. (ecSkipMyChildren)"),
	SearchFolder(1120, "The operation is not supported on a search folder. (ecSearchFolder)"),
	NotSearchFolder(1121, "The operation is valid only on a search folder. (ecNotSearchFolder)"),
	FolderSetReceive(1122, "This is a receive folder and cannot be deleted. (ecFolderSetReceive)"),
	NoReceiveFolder(1123, "No receive folder is available (even no default). (ecNoReceiveFolder)"),
	/**
	 * Back to hex literals for the same positive range: 0x00000465 is 1125, just above the decimal
	 * 1123 on the previous constant. find compares numeric values, so the notation used in a
	 * literal makes no difference.
	 */
	DeleteSubmittedMessage(0x00000465, "Deleting a message that has been submitted for sending is not permitted. (ecNoDelSubmitMsg)"),
	InvalidRecipients(0x00000467, "It was impossible to deliver to this recipient. (ecInvalidRecips)"),
	NoReplicaHere(0x00000468, "No replica of the public folder in this message database. (ecNoReplicaHere)"),
	NoReplicaAvailable(0x00000469, "No available message database has a replica of this public folder. (ecNoReplicaAvailable)"),
	PublicDatabase(0x0000046A, "The operation is invalid on a public message database. (ecPublicMDB)"),
	NotPublicDatabase(0x0000046B, "The operation is valid only on a public message database. (ecNotPublicMDB)"),
	RecordNotFound(0x0000046C, "The record was not found. (ecRecordNotFound)"),
	ReplicationConflict(0x0000046D, "A replication conflict was detected. (ecReplConflict)"),
	FXBufferOverrun(0x00000470, "Prevented an overrun while reading a fast transfer buffer. (ecFxBufferOverrun)"),
	FXBufferEmpty(0x00000471, "No more in a fast transfer buffer. (ecFxBufferEmpty)"),
	FXPartialValue(0x00000472, "Partial long value in a fast transfer buffer. (ecFxPartialValue)"),
	FxNoRoom(0x00000473, "No room for an atomic value in a fast transfer buffer. (ecFxNoRoom)"),
	TimeExpired(0x00000474, "Housekeeping functions have exceeded their time window. (ecMaxTimeExpired)"),
	DestinationError(0x00000475, "An error occurred on the destination folder during a copy operation. (ecDstError)"),
	DatabaseNotInitialized(0x00000476, "The message database was not properly initialized. (ecMDBNotInit)"),
	WrongServer(0x00000478, "This server does not host the user's mailbox database. (ecWrongServer)"),
	BufferTooSmall(0x0000047D, "A buffer passed to this function is not big enough. (ecBufferTooSmall)"),
	AttachmentResolutionRequired(0x0000047E, "Linked attachments could not be resolved to actual files. (ecRequiresRefResolve)"),
	ServerPaused(0x0000047F, "The service is in a paused state. (ecServerPaused)"),
	EcServerBusy(0x00000480, "The server is too busy to complete an operation. (ecServerBusy)"),
	NoSuchLogon(0x00000481, "No such logon exists in the message database's Logon list. (ecNoSuchLogon)"),
	LoadLibraryFailed(0x00000482, "Internal error: the service cannot load a required DLL. (ecLoadLibFailed)"),
	AlreadyConfigured(0x00000483, "A synchronization object has already been configured. (ecObjAlreadyConfig)"),
	NotConfigured(0x00000484, "A synchronization object has not yet been configured. (ecObjNotConfig)"),
	DataLoss(0x00000485, "A code page conversion incurred when data loss. (ecDataLoss)"),
	MaximumSendThreadExceeded(0x00000488, "The maximum number of send threads has been exceeded. (ecMaxSendThreadExceeded)"),
	FxErrorMarker(0x00000489, "A fast transfer error marker was found, and recovery is necessary. (ecFxErrorMarker)"),
	NoFreeJtabs(0x0000048A, "There are no more free Jet tables. (ecNoFreeJtabs)"),
	NotPrivateDatabase(0x0000048B, "The operation is only valid on a private mailbox database. (ecNotPrivateMDB)"),
	IsintegMDB(0x0000048C, "The message database has been locked by the ISINTEG utility. (ecIsintegMDB)"),
	RecoveryMismatch(0x0000048D, "A recovery storage group operation was attempted on a non-RSG message database, or vice-versa. (ecRecoveryMDBMismatch)"),
	TableMayNotBeDeleted(0x0000048E, "Attempt to delete a critical table, such as the Messages or Attachments table. (ecTableMayNotBeDeleted)"),
	RpcRegisterIf(0x000004B1, "Error in registering RPC interfaces. (ecRpcRegisterIf)"),
	RpcListen(0x000004B2, "Error in starting the RPC listener. (ecRpcListen)"),
	RpcFormat(0x000004B6, "A badly formatted RPC buffer was detected. (ecRpcFormat)"),
	NoCopyTo(0x000004B7, "Single instance storage cannot be used in this case. (ecNoCopyTo)"),
	NullObject(0x000004B9, "An object handle reference in the RPC buffer could not be resolved. (ecNullObject)"),
	RpcAuthentication(0x000004BC, "Server requests client to use authentication. (ecRpcAuthentication)"),
	RpcBadAuthenticationLevel(0x000004BD, "The server doesn't recognize a client's authentication level. (ecRpcBadAuthenticationLevel)"),
	NullCommentRestriction(0x000004BE, "The sub-restriction of a comment restriction is empty. (ecNullCommentRestriction)"),
	RulesLoadError(0x000004CC, "Rule data was unavailable for this folder. (ecRulesLoadError)"),
	RulesDeliverErr(0x000004CD, "Delivery-time failure in rule execution. (ecRulesDeliverErr)"),
	RulesParsingErr(0x000004CE, "Invalid syntax in a stored rule condition or action. (ecRulesParsingErr)"),
	RulesCreateDAE(0x000004CF, "Failure creating a deferred rule action error message. (ecRulesCreateDaeErr)"),
	RulesCreateDAM(0x000004D0, "Failure creating a deferred rule action message. (ecRulesCreateDamErr)"),
	RulesNoMoveCopyFolder(0x000004D1, "A move or copy rule action could not be performed due to a problem with the target folder. (ecRulesNoMoveCopyFolder)"),
	RulesNoFolderRights(0x000004D2, "A move or copy rule action could not be performed due to a permissions problem with the target folder. (ecRulesNoFolderRights)"),
	MessageTooBig(0x000004D4, "A message could not be delivered because it exceeds a size limit. (ecMessageTooBig)"),
	FormNotValid(0x000004D5, "There is a problem with the form mapped to the message's message class. (ecFormNotValid)"),
	NotAuthorized(0x000004D6, "Delivery to the desired folder was not authorized. (ecNotAuthorized)"),
	DeleteMessage(0x000004D7, "The message was deleted by a rule action. (ecDeleteMessage)"),
	BounceMessage(0x000004D8, "Delivery of the message was denied by a rule action. (ecBounceMessage)"),
	QuotaExceeded(0x000004D9, "The operation failed because it would have exceeded a resource quota. (ecQuotaExceeded)"),
	MaxSubmissionExceeded(0x000004DA, "A message could not be submitted because its size exceeds the defined maximum. (ecMaxSubmissionExceeded)"),
	MaxAttachmentExceeded(0x000004DB, "The maximum number of message attachments has been exceeded. (ecMaxAttachmentExceeded)"),
	SendAsDenied(0x000004DC, "The user account does not have permission to send mail as the owner of this mailbox. (ecSendAsDenied)"),
	ShutoffQuotaExceeded(0x000004DD, "The operation failed because it would have exceeded the mailbox's shutoff quota. (ecShutoffQuotaExceeded)"),
	TooManyOpenObjects(0x000004DE, "A client has opened too many objects of a specific type. (ecMaxObjsExceeded)"),
	ClientVersionBlocked(0x000004DF, "The server is configured to block clients of this version. (ecClientVerDisallowed )"),
	RpcHttpDisallowed(0x000004E0, "The server is configured to block RPC connections via HTTP. (ecRpcHttpDisallowed)"),
	CachedModeRequired(0x000004E1, "The server is configured to block online mode connections; only cached mode connections are allowed. (ecCachedModeRequired)"),
	FolderNotCleanedUp(0x000004E3, "The folder has been deleted but not yet cleaned up. (ecFolderNotCleanedUp)"),
	FormatError(0x000004ED, "Part of a ROP buffer was incorrectly formatted. (ecFmtError)"),
	NotExpanded(0x000004F7, "Error in expanding or collapsing rows in a categorized view. (ecNotExpanded)"),
	NotCollapsed(0x000004F8, "Error in expanding or collapsing rows in a categorized view. (ecNotCollapsed)"),
	NoExpandLeafRow(0x000004F9, "Leaf rows cannot be expanded; only category header rows can be expanded. (ecLeaf)"),
	UnregisteredNameProp(0x000004FA, "An operation was attempted on a named property ID for which no name has been registered. (ecUnregisteredNameProp)"),
	FolderDisabled(0x000004FB, "Access to the folder is disabled, perhaps because form design is in progress. (ecFolderDisabled)"),
	DomainError(0x000004FC, "There is an inconsistency in the message database's association with its server. (ecDomainError)"),
	NoCreateRight(0x000004FF, "The operation requires create access rights which the user does not have. (ecNoCreateRight)"),
	PublicRoot(0x00000500, "The operation requires create access rights at a public folder root. (ecPublicRoot)"),
	NoReadRight(0x00000501, "The operation requires read access rights which the user does not have. (ecNoReadRight)"),
	NoCreateSubfolderRight(0x00000502, "The operation requires create subfolder access rights which the user does not have. (ecNoCreateSubfolderRight)"),
	MessageCycle(0x00000504, "The source message contains the destination message and cannot be attached to it. (ecMsgCycle)"),
	/**
	 * This constant's code (0x503) sits below the previous one (0x504), so the list is not
	 * strictly ascending by code. find does not rely on ordering because it checks every constant
	 * until it finds a match.
	 */
	NullDestinationObject(0x00000503, "The RPC buffer contains a destination object handle that could not be resolved to a server object. (ecDstNullObject)"),
	TooManyRecips(0x00000505, "A hard limit on the number of recipients per message was exceeded. (ecTooManyRecips)"),
	VirusScanInProgress(0x0000050A, "The operation failed because the target message is being scanned for viruses. (ecVirusScanInProgress)"),
	VirusDetected(0x0000050B, "The operation failed because the target message is infected with a virus. (ecVirusDetected)"),
	MailboxInTransit(0x0000050C, "The mailbox is in transit and is not accepting mail. (ecMailboxInTransit)"),
	BackupInProgress(0x0000050D, "The operation failed because the message database is being backed up. (ecBackupInProgress)"),
	VirusMessageDeleted(0x0000050E, "The operation failed because the target message was infected with a virus and has been deleted. (ecVirusMessageDeleted)"),
	InvalidBackupSequence(0x0000050F, "Backup steps were performed out of sequence. (ecInvalidBackupSequence)"),
	InvalidBackupType(0x00000510, "The requested backup type was not recognized. (ecInvalidBackupType)"),
	TooManyBackups(0x00000511, "Too many backups are already in progress. (ecTooManyBackupsInProgress)"),
	RestoreInProgress(0x00000512, "A restore is already in progress. (ecRestoreInProgress)"),
	DuplicateObject(0x00000579, "The object already exists. (ecDuplicateObject)"),
	ObjectNotFound(0x0000057A, "An internal database object could not be found. (ecObjectNotFound)"),
	FixupReplyRule(0x0000057b, "A rule object MUST be fixed up with the reply template message ID. (ecFixupReplyRule)"),
	TemplateNotFound(0x0000057C, "The reply template could not be found for a message that triggered an auto-reply rule. (ecTemplateNotFound)"),
	RuleExecution(0x0000057d, "An error occurred while executing a rule action. (ecRuleExecution)"),
	DSNoSuchObject(0x0000057e, "A server object could not be found in the directory. (ecDSNoSuchObject)"),
	AlreadyTombstoned(0x0000057f, "An attempt to tombstone a message already in the message tombstone list failed. (ecMessageAlreadyTombstoned)"),
	ReadOnlyTransaction(0x00000596, "A write operation was attempted in a read-only transaction. (ecRequiresRWTransaction)"),
	Paused(0x0000060E, "Attempt to pause a server that is already paused. (ecPaused)"),
	NotPaused(0x0000060F, "Attempt to unpause a server that is not paused. (ecNotPaused)"),
	WrongMailbox(0x00000648, "The operation was attempted on the wrong mailbox. (ecWrongMailbox)"),
	ChangePassword(0x0000064C, "The account password MUST be changed. (ecChgPassword)"),
	PasswordExpired(0x0000064D, "The account password has expired. (ecPwdExpired)"),
	InvalidWorkstation(0x0000064E, "The account has logged on from the wrong workstation. (ecInvWkstn)"),
	InvalidLogonHours(0x0000064F, "The account has logged on at the wrong time of day. (ecInvLogonHrs)"),
	AccountDisabled(0x00000650, "The account is disabled. (ecAcctDisabled)"),
	RuleVersion(0x000006a4, "The rule data contains an invalid rule version. (ecRuleVersion)"),
	RuleFormat(0x000006a5, "The rule condition or action was incorrectly formatted. (ecRuleFormat)"),
	RuleSendAsDenied(0x000006a6, "The rule is not authorized to send from this mailbox. (ecRuleSendAsDenied)"),
	NoServerSupport(0x000006b9, "A newer client requires functionality that an older server does not support. (ecNoServerSupport)"),
	LockTimedOut(0x000006BA, "An attempt to unlock a message failed because the lock had already timed out. (ecLockTimedOut)"),
	ObjectLocked(0x000006BB, "The operation failed because the target object is locked. (ecObjectLocked)"),
	InvalidLockNamespace(0x000006BD, "Attempt to lock a nonexistent object. (ecInvalidLockNamespace)"),
	MessageDeleted(0x000007d6, "Operation failed because the message has been deleted. (ecMessageDeleted)"),
	ProtocolDisabled(0x000007d8, "The requested protocol is disabled in the server configuration. (ecProtocolDisabled)"),
	CleartextLogonDisabled(0x000007D9, "Clear text logons were disabled. (ecCleartextLogonDisabled)"),
	Rejected(0x000007EE, "The operation was rejected, perhaps because it is not supported. (ecRejected)"),
	AmbiguousAlias(0x0000089A, "User account information did not uniquely identify a user. (ecAmbiguousAlias)"),
	UnknownMailbox(0x0000089B, "No mailbox object for this logon exists in the address book. (ecUnknownMailbox)"),
	ExpressionReserved(0x000008FC, "Internal error in evaluating an expression. (ecExpReserved)"),
	ExpressionParseDepth(0x000008FD, "The expression tree exceeds a defined depth limit. (ecExpParseDepth)"),
	ExpressionArgumentType(0x000008FE, "An argument to a function has the wrong type. (ecExpFuncArgType)"),
	ExpressionSyntax(0x000008FF, "Syntax error in expression. (ecExpSyntax)"),
	ExpressionBadStringToken(0x00000900, "Invalid string token in expression. (ecExpBadStrToken)"),
	ExpressionBadColToken(0x00000901, "Invalid column name in expression. (ecExpBadColToken)"),
	ExpressionTypeMismatch(0x00000902, "Property types in, for example, a comparison expression, are incompatible. (ecExpTypeMismatch)"),
	ExpressionOperatorNotSupported(0x00000903, "The requested operator is not supported. (ecExpOpNotSupported)"),
	ExpressionDivideByZero(0x00000904, "Divide by zero doesn't work. (ecExpDivByZero)"),
	ExpressionUnaryArgument(0x00000905, "The argument to a unary expression is of incorrect type. (ecExpUnaryArgType)"),
	NotLocked(0x00000960, "An attempt to lock a resource failed. (ecNotLocked)"),
	ClientEvent(0x00000961, "A client-suplied event has fired. (ecClientEvent)"),
	CorruptEvent(0x00000965, "Data in the event table is bad. (ecCorruptEvent)"),
	CorruptWatermark(0x00000966, "A watermark in the event table is bad. (ecCorruptWatermark)"),
	EventError(0x00000967, "General event processing error. (ecEventError)"),
	WatermarkError(0x00000968, "An event watermark is out of range or otherwise invalid. (ecWatermarkError)"),
	NonCanonicalACL(0x00000969, "A modification to an access control list failed because the existing ACL is not in canonical format. (ecNonCanonicalACL)"),
	MailboxDisabled(0x0000096C, "Logon was unsuccessful because the mailbox is disabled. (ecMailboxDisabled)"),
	RulesFolderOverQuota(0x0000096D, "A move or copy rule action failed because the destination folder is over quota. (ecRulesFolderOverQuota )"),
	AddressBookUnavailable(0x0000096E, "The address book server could not be reached. (ecADUnavailable)"),
	AddressBookError(0x0000096F, "Unspecified error from the Address Book server. (ecADError)"),
	AddressBookObjectNotFound(0x00000971, "An object was not found in the Address Book. (ecADNotFound)"),
	AddressBookPropertyError(0x00000972, "A property was not found in the Address Book. (ecADPropertyError)"),
	/**
	 * Also placed out of numeric order (0x970 after 0x972). Only values() and ordinal() see the
	 * declaration position; lookups by code are unaffected.
	 */
	NotEncrypted(0x00000970, "The server is configured to force encrypted connections, but the client requested an unencrypted connection. (ecNotEncrypted)"),
	RpcServerTooBusy(0x00000973, "An external RPC call failed because the server was too busy. (ecRpcServerTooBusy)"),
	RpcOutOfMemory(0x00000974, "An external RPC call failed because the local server was out of memory. (ecRpcOutOfMemory)"),
	RpcServerOutOfMemory(0x00000975, "An external RPC call failed because the remote server was out of memory. (ecRpcServerOutOfMemory)"),
	RpcOutOfResources(0x00000976, "An external RPC call failed because the remote server was out of an unspecified resource. (ecRpcOutOfResources)"),
	RpcServerUnavailable(0x00000977, "An external RPC call failed because the remote server was unavailable. (ecRpcServerUnavailable)"),
	SecureSubmitError(0x0000097A, "A failure occurred while setting the secure submission state of a message. (ecSecureSubmitError)"),
	EventsDeleted(0x0000097C, "Requested events were already deleted from the queue. (ecEventsDeleted)"),
	SubsystemStopping(0x0000097D, "A component service is in the process of shutting down. (ecSubsystemStopping)"),
	AttendantUnavailable(0x0000097E, "The system attendant service is unavailable. (ecSAUnavailable)"),
	CIStopping(0x00000A28, "The content indexer service is stopping. (ecCIStopping)"),
	FxInvalidState(0x00000A29, "An internal fast transfer object has invalid state. (ecFxInvalidState)"),
	FxUnexpectedMarker(0x00000A2A, "Fast Transfer parsing has hit an invalid marker. (ecFxUnexpectedMarker)"),
	DuplicateDelivery(0x00000A2B, "A copy of this message has already been delivered. (ecDuplicateDelivery)"),
	/**
	 * The semicolon ends the constant list; members declared after it are shared by every
	 * constant.
	 */
	ConditionViolation(0x00000A2C, "The condition was not met for a conditional operation. (ecConditionViolation)");

	/**
	 * Enum constructors are implicitly private and run once per constant during class
	 * initialization. The field initializers further down run before this body, so the null and 0
	 * defaults are replaced here for every constant.
	 */
	private ErrorInfo(int code, String reason) {
		// Stores the reason text exactly as written in the constant declaration; no trimming or
		// formatting happens, so getReason returns it verbatim.
		this.m_sReason = reason;
		// Stores the code as a plain int, including negative values for high-bit hex literals.
		this.m_iCode = code;
	}

	/**
	 * Returns the signed int code. For failure codes such as GeneralFailure the value is negative
	 * (-2147467259), so a caller that prints it in decimal sees a negative number rather than the
	 * hex form.
	 */
	public int getCode() {
		return this.m_iCode;
	}

	/**
	 * Returns the bare reason without the numeric code; use getFullReason when both are wanted in
	 * one string.
	 */
	public String getReason() {
		return this.m_sReason;
	}

	/**
	 * Builds a new string on every call by joining the reason, a space, "(0x", the hex code and
	 * ")". Nothing is cached.
	 */
	public String getFullReason() {
		// Integer.toHexString treats the int as unsigned and emits lowercase digits with no
		// leading zeros. OutOfMemory (0x8007000E) becomes "8007000e", and Success (0) becomes "0",
		// so the suffix is not fixed-width.
		return this.m_sReason + " (0x" + Integer.toHexString(this.m_iCode)
				+ ")";
	}

	/**
	 * Reverse lookup from a raw code to its constant. It returns null when no constant has the
	 * code, so callers must check for null before calling getReason or getFullReason on the
	 * result. For example, find(0x8004010F) gives NotFound, find(1002) gives JetError, and
	 * find(12345) gives null.
	 */
	public static ErrorInfo find(int code) {
		// values() returns a new copy of the constants array on each call, and the loop compares
		// codes one by one. Each lookup therefore allocates an array and takes time proportional
		// to the number of constants, since there is no map index.
		for (ErrorInfo info : values()) {
			// The comparison uses plain int equality, so a caller holding a code as a long (for
			// example 2147746063) must cast it to int first to match the negative stored value of
			// NotFound.
			if (info.m_iCode == code)
				return info;
		}

		// Reached only when no constant matched, including for any code outside the declared set;
		// no fallback such as GeneralFailure is substituted.
		return null;
	}

	/**
	 * Holds the reason given to the constructor. The null initializer is overwritten before any
	 * constant is visible, so getReason never returns it for a declared constant.
	 */
	private String m_sReason = null;

	/**
	 * Holds the signed status code given to the constructor. The 0 initializer is replaced in the
	 * constructor, and only Success really keeps a zero code.
	 */
	private int m_iCode = 0;
}
