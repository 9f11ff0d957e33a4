-- Stand-in for the company's web service (stubs/server): the company side of its database. The
-- stand-in first runs local-schema.sql (the app's tables, which the company holds as well), then
-- this script: the columns only the company keeps and the tables of the service itself.

-- Log-in data of the salesmen; never replicated (the app's SLM has no such columns).
ALTER TABLE SLM ADD COLUMN UserName NVARCHAR;
ALTER TABLE SLM ADD COLUMN Password NVARCHAR;
ALTER TABLE SLM ADD COLUMN MustChangePassword INTEGER DEFAULT 0;

-- The company's binary tables take IsCompleted: the app adds it, with 1, to every row it sends with
-- binary data when its tblDocImages has that column (tblDocImages has it in local-schema.sql).
ALTER TABLE tblSignature ADD COLUMN IsCompleted INTEGER;

-- The credentials of the company (the app's sync settings: CompanyID, UserName, Password).
CREATE TABLE srCompanies (CompanyID INTEGER PRIMARY KEY, UserName NVARCHAR, Password NVARCHAR, Name NVARCHAR);

-- The replicated tables (GetTables2). ArticleType: DOWNLOAD (GetData2), UPLOAD (sent by the app,
-- handed back by GetUploadTablesData2), BLOB (GetBlobData2). ArticleFilter may use $SLMID$.
CREATE TABLE srArticles (TableName NVARCHAR PRIMARY KEY COLLATE NOCASE, ArticleType NVARCHAR,
  ArticleFilter NVARCHAR, PKColumn NVARCHAR, UseIdentityRange INTEGER, ParentFilterTable NVARCHAR,
  ParentTableJoinCondition NVARCHAR, FilterColumn NVARCHAR, Pos INTEGER);

-- The version counter: every insert, update and delete of a replicated row takes the next UV.
CREATE TABLE srCounter (UV INTEGER);
INSERT INTO srCounter (UV) VALUES (0);
CREATE TABLE srDeleted (DeletedID INTEGER PRIMARY KEY, TableName NVARCHAR, Criteria NVARCHAR, UV INTEGER);

-- Schema changes for the app (GetSchemaChanges2); the stand-in puts local-schema.sql in as UV 1.
CREATE TABLE srSchemaChanges (UV INTEGER PRIMARY KEY, SCScriptSQLite NVARCHAR);

-- Id ranges handed out to the devices (GetNewRangeForTable2).
CREATE TABLE srRanges (TableName NVARCHAR PRIMARY KEY COLLATE NOCASE, NextFrom INTEGER);

-- Salesmen whose device must initialize again: StartReplication answers ReplicationID -2 to them,
-- except for upload only (2), send then initialize (3) and initialize (4); 3 and 4 clear the mark.
CREATE TABLE srForcedInits (Slmid INTEGER PRIMARY KEY);

-- One row per replication (StartReplication*, EndReplication2).
CREATE TABLE srReplications (ReplicationID INTEGER PRIMARY KEY, CompanyID INTEGER, Slmid INTEGER,
  ReplicationType INTEGER, ConnectionType NVARCHAR, PhoneIMEI NVARCHAR, SIMCardSN NVARCHAR, LocalTime NVARCHAR,
  Platform NVARCHAR, OsVersion NVARCHAR, ProgramVersion NVARCHAR, ExtraData NVARCHAR, DeviceID NVARCHAR,
  ApplicationVersion NVARCHAR, MaxUV INTEGER, StartedOn DATETIME, EndedOn DATETIME, ReplicationSuccessful INTEGER,
  FailureMessage NVARCHAR, DBVersion INTEGER);

-- Devices seen at log-in (LoginExtraData); DeviceState 1 is an active device.
CREATE TABLE srDevices (DeviceID NVARCHAR PRIMARY KEY, slmid INTEGER, DeviceData NVARCHAR, DeviceState INTEGER,
  LastLogin DATETIME);

-- What the guard sends to GetExtraPin: recorded only, no PIN is made here.
CREATE TABLE srExtraPinRequests (ExtraPinRequestID INTEGER PRIMARY KEY, ReceivedOn DATETIME, CompanyID NVARCHAR,
  UserName NVARCHAR, SlmID NVARCHAR, DeviceData NVARCHAR, UnlockRequest NVARCHAR, Nonce NVARCHAR);

-- SlmMonitor2 calls.
CREATE TABLE srSlmMonitor (SlmMonitorID INTEGER PRIMARY KEY, SlmId INTEGER, DeviceId NVARCHAR,
  LocalDateTime NVARCHAR, Action NVARCHAR, VisitId NVARCHAR, Live NVARCHAR, ReceivedOn DATETIME);

-- Messages to the salesmen (procedure mobgetmessages); msgto 0 is a message to all.
CREATE TABLE tblMessages (msgid INTEGER PRIMARY KEY, msgtitle NVARCHAR, msgtext NVARCHAR, msgto INTEGER,
  canceled INTEGER, createdon DATETIME);

-- Log files the app uploads (SendBlobData2 with table tblLog), one row per chunk.
CREATE TABLE tblLog (LogID INTEGER PRIMARY KEY, LogDate DATETIME, LogObjectType INTEGER, slmid INTEGER,
  LogChangeType NVARCHAR, LogChangeData NVARCHAR, LogObjectName NVARCHAR, LogData BLOB);

-- Every call the stand-in receives: its web method and form fields (long values cut), for tests.
CREATE TABLE srRequests (RequestID INTEGER PRIMARY KEY, ReceivedOn DATETIME, Method NVARCHAR, Parameters NVARCHAR);
