-- Stand-in for the company's web service (stubs/server): the SQLite script that the stand-in hands
-- to the app through GetSchemaChanges2 (schema version 1). It creates the app's local tables: the
-- tables the app's local SQL reads and writes. The stand-in also builds its own company tables from
-- it, so that both sides have the same columns. The app creates srDBVersions, srPDARange and
-- PBUserData itself.
-- Upload tables (sent back by the app) carry ReplID: NULL until the row has been sent.
-- Declared types follow the app's sending code: NVARCHAR/TEXT/DATETIME values are quoted, BLOB
-- columns go through the binary path.

-- Salesmen, configuration, code units ------------------------------------------------------------
CREATE TABLE IF NOT EXISTS SLM (slmid INTEGER PRIMARY KEY, slmcode NVARCHAR, slmname NVARCHAR, slmtype INTEGER,
  newcuslastusedcounter INTEGER);
CREATE TABLE IF NOT EXISTS Configuration (configid INTEGER PRIMARY KEY, configcode NVARCHAR COLLATE NOCASE,
  configvalue NVARCHAR, extraconfigvalue NVARCHAR, slmid INTEGER, slmtype INTEGER);
CREATE TABLE IF NOT EXISTS tblCodeUnits (CodeUnitID INTEGER PRIMARY KEY, CUName NVARCHAR, CUCode NVARCHAR,
  CULanguage NVARCHAR, CUType NVARCHAR, CUInactive INTEGER);

-- Customers, addresses, route ---------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS LEE (leeid INTEGER PRIMARY KEY, leecode NVARCHAR, leename NVARCHAR, leeafm NVARCHAR,
  txoid INTEGER);
CREATE TABLE IF NOT EXISTS TXO (txoid INTEGER PRIMARY KEY, txoname NVARCHAR);
CREATE TABLE IF NOT EXISTS ADR (adrid INTEGER PRIMARY KEY, leeid INTEGER, adrstreet NVARCHAR, adrnumber NVARCHAR,
  adrcity NVARCHAR, adrzipcode NVARCHAR, adrdistrict NVARCHAR, adrphone1 NVARCHAR, ADRFax NVARCHAR,
  ADREmail NVARCHAR, CentroidX FLOAT, CentroidY FLOAT);
CREATE TABLE IF NOT EXISTS CUS (cusid INTEGER PRIMARY KEY, cuscode NVARCHAR, cusname NVARCHAR, leeid INTEGER,
  adriddest INTEGER, slmid INTEGER, slmid2 INTEGER, slmid3 INTEGER, remarks NVARCHAR, SLMTaskListID INTEGER,
  tziros FLOAT, balance FLOAT, cuscreditlimit FLOAT);
-- The route: which customer the salesman visits on which day.
CREATE TABLE IF NOT EXISTS tblRoute (RouteID INTEGER PRIMARY KEY, slmid INTEGER, cusid INTEGER, RouteDate DATETIME,
  Pos INTEGER);
-- TrnId: the app ages the open items only when the card has it.
CREATE TABLE IF NOT EXISTS tblKarteles (KartelaID INTEGER PRIMARY KEY, TrnId INTEGER, CusID INTEGER, leeid INTEGER,
  TRNDate DATETIME, TRNReason NVARCHAR, DosCode NVARCHAR, DOCNumber NVARCHAR, Charge FLOAT, Credit FLOAT,
  OpenValue FLOAT, FiyID INTEGER, udfchar1 NVARCHAR, udfchar2 NVARCHAR, udffloat1 FLOAT, udffloat2 FLOAT,
  udfdate1 DATETIME, udfdate2 DATETIME);

-- Tasks and task lists ----------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS tblSLMTaskLists (SLMTaskListID INTEGER PRIMARY KEY, ListName NVARCHAR);
CREATE TABLE IF NOT EXISTS tblSLMTasks (SLMTaskID INTEGER PRIMARY KEY, SLMTaskListID INTEGER,
  TaskDescription NVARCHAR, Action NVARCHAR, MerchScenarioID INTEGER, MerchCategoryID INTEGER,
  MerchCompanyID INTEGER, SurveyID INTEGER, Pos INTEGER, ParentSLMTaskID INTEGER, Mandatory INTEGER,
  sdtid INTEGER);
CREATE TABLE IF NOT EXISTS tblvisitreasons (visitreasonid INTEGER PRIMARY KEY, visitreasondescr NVARCHAR,
  issuccessful INTEGER);

-- Reports and dashboards (a dashboard is a report of type Dashboard) ------------------------------
CREATE TABLE IF NOT EXISTS tblReports (ReportID INTEGER PRIMARY KEY, Description NVARCHAR, ReportCode NVARCHAR,
  ReportType NVARCHAR, ReportGridLayout NVARCHAR, SQLQuery NVARCHAR, SQLServerQuery NVARCHAR,
  ReportOfflineBehavior NVARCHAR, ReportOnlineBehavior NVARCHAR, Entity NVARCHAR, VisibleInMenu INTEGER,
  pos INTEGER);
CREATE TABLE IF NOT EXISTS tblReportCriteria (ReportCriteriaID INTEGER PRIMARY KEY, ReportCode NVARCHAR,
  EntityName NVARCHAR, RCFieldName NVARCHAR, RCPrompt NVARCHAR, RCAllowEmpty INTEGER,
  RCCrystalParameterName NVARCHAR, RCFieldType NVARCHAR, RCExternalTableName NVARCHAR,
  RCQueryFieldName NVARCHAR, RCDefaultValue NVARCHAR, RCEntityFilter NVARCHAR, RCSql NVARCHAR, RCPos INTEGER);
CREATE TABLE IF NOT EXISTS tblEntities (EntityName NVARCHAR PRIMARY KEY, EntitySource NVARCHAR);
CREATE TABLE IF NOT EXISTS tblEntityMembers (EntityMemberID INTEGER PRIMARY KEY, EntityName NVARCHAR,
  EntityMemberFieldName NVARCHAR, EntityMemberFieldIsMain INTEGER, EntityMemberFieldDisplayOrder INTEGER);

-- Merchandising -----------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS tblMerchScenarios (MerchScenarioID INTEGER PRIMARY KEY, ScenarioName NVARCHAR,
  WriteToAllLines INTEGER, SaveAllLines INTEGER, ScenarioHasRange INTEGER, AddProducts INTEGER,
  ScenarioXML NVARCHAR, pos INTEGER,
  ShowPrice INTEGER, ShowFace INTEGER, Showudfchar1 INTEGER, Showudfchar2 INTEGER, Showudfchar3 INTEGER,
  Showudfint1 INTEGER, Showudfint2 INTEGER, Showudfint3 INTEGER, Showudffloat1 INTEGER, Showudffloat2 INTEGER,
  Showudffloat3 INTEGER, Showudfmoney1 INTEGER, Showudfmoney2 INTEGER, Showudfmoney3 INTEGER,
  Showudfdate1 INTEGER, Showudfdate2 INTEGER, Showudfdate3 INTEGER,
  PriceTitle NVARCHAR, FaceTitle NVARCHAR, udfchar1Title NVARCHAR, udfchar2Title NVARCHAR, udfchar3Title NVARCHAR,
  udfint1Title NVARCHAR, udfint2Title NVARCHAR, udfint3Title NVARCHAR, udffloat1Title NVARCHAR,
  udffloat2Title NVARCHAR, udffloat3Title NVARCHAR, udfmoney1Title NVARCHAR, udfmoney2Title NVARCHAR,
  udfmoney3Title NVARCHAR, udfdate1Title NVARCHAR, udfdate2Title NVARCHAR, udfdate3Title NVARCHAR,
  SQLUdfchar1 NVARCHAR, SQLUdfchar2 NVARCHAR, SQLUdfchar3 NVARCHAR, SQLUdffloat1 NVARCHAR, SQLUdffloat2 NVARCHAR,
  SQLUdffloat3 NVARCHAR, SQLUdfint1 NVARCHAR, SQLUdfint2 NVARCHAR, SQLUdfint3 NVARCHAR, SQLUdfdate1 NVARCHAR,
  SQLUdfdate2 NVARCHAR, SQLUdfdate3 NVARCHAR, SQLUdfmoney1 NVARCHAR, SQLUdfmoney2 NVARCHAR, SQLUdfmoney3 NVARCHAR);
CREATE TABLE IF NOT EXISTS tblMerchCategories (MerchCategoryID INTEGER PRIMARY KEY, descr NVARCHAR,
  idparent INTEGER, outline NVARCHAR);
CREATE TABLE IF NOT EXISTS tblMerchCategoryScenario (MerchCategoryScenarioID INTEGER PRIMARY KEY,
  MerchCategoryID INTEGER, MerchScenarioID INTEGER);
CREATE TABLE IF NOT EXISTS tblMerchCompanies (MerchCompanyID INTEGER PRIMARY KEY, ShortName NVARCHAR,
  Name NVARCHAR, Pos INTEGER);
CREATE TABLE IF NOT EXISTS tblMerchCompCateg (MerchCompCategID INTEGER PRIMARY KEY, MerchCompanyID INTEGER,
  MerchCategoryID INTEGER);
CREATE TABLE IF NOT EXISTS tblMerchProducts (MerchProductID INTEGER PRIMARY KEY, MerchCompanyID INTEGER,
  ProductShortName NVARCHAR, ProductDescription NVARCHAR, Barcode NVARCHAR, priority INTEGER);
CREATE TABLE IF NOT EXISTS tblMerchProdCategory (MerchProdCategoryID INTEGER PRIMARY KEY,
  MerchProductID INTEGER, MerchCategoryID INTEGER, MerchProdCatPos INTEGER);

-- Surveys -----------------------------------------------------------------------------------------
CREATE TABLE IF NOT EXISTS tblSurveys (SurveyID INTEGER PRIMARY KEY, SurveyName NVARCHAR,
  SurveyTemplateSQL NVARCHAR);
CREATE TABLE IF NOT EXISTS tblSurveyQuestions (Survey_QID INTEGER PRIMARY KEY, SurveyID INTEGER,
  Q_Position INTEGER, QType NVARCHAR, Question NVARCHAR, Mandatory INTEGER, SQLQuery NVARCHAR,
  QTitle NVARCHAR, Picklist_Code NVARCHAR, CanIgnore INTEGER, DependOnQuestionID INTEGER, DefaultSQLValue NVARCHAR,
  QuestionLayout NVARCHAR, MediaID INTEGER);
CREATE TABLE IF NOT EXISTS tblSurveyPicklist (SPicklist_ID INTEGER PRIMARY KEY, Survey_QID INTEGER,
  Store_Value NVARCHAR, Display_Value NVARCHAR, Pos INTEGER, Picklist_Code NVARCHAR, Filter_ID INTEGER,
  other INTEGER, MediaID INTEGER);
CREATE TABLE IF NOT EXISTS tblSurveyRules (SurveyRule_ID INTEGER PRIMARY KEY, Survey_ID INTEGER,
  Survey_QID INTEGER, RuleSQL NVARCHAR, SurveyQuestion_ID INTEGER, QID_Iftrue INTEGER, QID_Iffalse INTEGER);
CREATE TABLE IF NOT EXISTS tblSurveyConditions (SurveyCondition_ID INTEGER PRIMARY KEY, SurveyRule_ID INTEGER,
  Survey_QID INTEGER, ConditionValue NVARCHAR, Value1 NVARCHAR, Value2 NVARCHAR, Operator NVARCHAR);

-- Media -------------------------------------------------------------------------------------------
-- IsLocalFile=1: the file is fetched from URI; otherwise it comes as a blob in tblMediaFiles.
-- Downloaded is the app's own mark.
CREATE TABLE IF NOT EXISTS tblMedia (MediaID INTEGER PRIMARY KEY, FileName NVARCHAR, Description NVARCHAR,
  MediaType NVARCHAR, cusid INTEGER, URI NVARCHAR, IsLocalFile INTEGER, Downloaded INTEGER,
  DateModified DATETIME);
CREATE TABLE IF NOT EXISTS tblMediaFiles (MediaID INTEGER PRIMARY KEY, MediaFile BLOB);
-- Predefined comments of the photo task (CameraActivity's spinner; the choice goes to photoCommentID).
CREATE TABLE IF NOT EXISTS tblPhotoComments (phcID INTEGER PRIMARY KEY, phcDescr NVARCHAR);

-- Documents, stock, field service (read by the visit screens) -----------------------------------
CREATE TABLE IF NOT EXISTS SDT (sdtid INTEGER PRIMARY KEY, sdtdescription NVARCHAR, dosid INTEGER,
  sdtupdqty INTEGER, sdtupdvalue INTEGER, SpecialMode INTEGER, AllowFID INTEGER);
CREATE TABLE IF NOT EXISTS FDT (fdtid INTEGER PRIMARY KEY, fdtdescription NVARCHAR, dosid INTEGER,
  allowprint INTEGER);
CREATE TABLE IF NOT EXISTS Vehicles (wrhid INTEGER PRIMARY KEY, slmid INTEGER, VehicleDescr NVARCHAR);
CREATE TABLE IF NOT EXISTS tblWrhMaster (wrhid INTEGER PRIMARY KEY, wrhdescr NVARCHAR, dockatahorisidate DATETIME,
  xdtid INTEGER);
CREATE TABLE IF NOT EXISTS tblServiceCalls (SCid NVARCHAR PRIMARY KEY, cusid INTEGER, FAID INTEGER,
  BarcodeScanningType INTEGER, AllowOtherFixedAsset INTEGER, CheckOneBarcode INTEGER);
CREATE TABLE IF NOT EXISTS tblFixedAssets (FAID INTEGER PRIMARY KEY, cusid INTEGER, FABarcode NVARCHAR,
  AssetTag NVARCHAR, FACategoryID INTEGER);
CREATE TABLE IF NOT EXISTS tblFixedAssetsCategories (FACategoryID INTEGER PRIMARY KEY,
  FACategoryDescription NVARCHAR);
CREATE TABLE IF NOT EXISTS tblFixedAssetsSubCategories (FASubcategoryID INTEGER PRIMARY KEY,
  FACategoryID INTEGER);
CREATE TABLE IF NOT EXISTS tblFixedAssetsModels (FAModelID INTEGER PRIMARY KEY, FAModelDescr NVARCHAR,
  FACategoryID INTEGER, FASubcategoryID INTEGER);
CREATE TABLE IF NOT EXISTS tblFixedAssetsProducts (FAProductID INTEGER PRIMARY KEY, FAProductDescr NVARCHAR,
  FAModelID INTEGER);
CREATE TABLE IF NOT EXISTS tblFixedAssetsCatalogs (FACatalogID INTEGER PRIMARY KEY, leeid INTEGER,
  IsActive INTEGER);
CREATE TABLE IF NOT EXISTS tblFixedAssetsProductsPerCatalogue (FAProductPerCatalogueID INTEGER PRIMARY KEY,
  FACatalogID INTEGER, FAProductID INTEGER);

-- Upload tables: what the app records -------------------------------------------------------------
CREATE TABLE IF NOT EXISTS tblVisits (visitid INTEGER PRIMARY KEY, slmid INTEGER, cusid INTEGER, adrid INTEGER,
  visittime DATETIME, StartTime DATETIME, EndTime DATETIME, NearMe INTEGER, slmtasklistid INTEGER,
  requestid INTEGER, relatedid NVARCHAR, inRoute INTEGER, ActivityID INTEGER, comments NVARCHAR,
  kmstart INTEGER, kmend INTEGER, SignatureRefusal INTEGER, ReplID INTEGER, succesfull INTEGER);
CREATE TABLE IF NOT EXISTS tblDocImages (DocImageID INTEGER PRIMARY KEY, slmid INTEGER, CreatedOn DATETIME,
  cusid INTEGER, visitid INTEGER, SLMTaskID INTEGER, DocType INTEGER, ImageDescr NVARCHAR,
  ImageComments NVARCHAR, DocImageFilename NVARCHAR, isManual INTEGER, Lat FLOAT, Long FLOAT,
  rotationStep INTEGER, SurveyQuestionID INTEGER, DocImage BLOB, DocImageThumbnail BLOB,
  DocImageFilePath NVARCHAR, LastSentBatch INTEGER, IsCompleted INTEGER, photoCommentID INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblSignature (signatureID UNIQUEIDENTIFIER PRIMARY KEY, createdon DATETIME,
  cusid INTEGER, visitid INTEGER, SLMTaskID INTEGER, slmid INTEGER, signatureFilename NVARCHAR,
  signatureComments NVARCHAR, SignatureImage VARBINARY, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblGPSPosition (GPSPositionID INTEGER PRIMARY KEY, Latitude FLOAT, Longitude FLOAT,
  GPSTime DATETIME, Speed FLOAT, slmid INTEGER, Created DATETIME, cusid INTEGER, visitid INTEGER,
  slmtaskid INTEGER, Accuracy FLOAT, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblCUSSLM (cusslmid INTEGER PRIMARY KEY, cusid INTEGER, slmid INTEGER,
  comments NVARCHAR, createdon DATETIME, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblActivities (ActivityID UNIQUEIDENTIFIER PRIMARY KEY, ActivityTypeCode NVARCHAR,
  Subject NVARCHAR, RegardingCusID INTEGER, FromSlmID INTEGER, CreatedOn DATETIME, ActualStart DATETIME,
  ActualEnd DATETIME, ActualDurationMinutes INTEGER, Completed INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblPDALog (PDALogID UNIQUEIDENTIFIER PRIMARY KEY, slmid INTEGER, Type NVARCHAR,
  CreatedOn DATETIME, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblShareReceive (shrid UNIQUEIDENTIFIER PRIMARY KEY, shareDate DATETIME, cusid INTEGER,
  visitid INTEGER, sharetext NVARCHAR, sharesubject NVARCHAR, slmid INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblSLMRequest (requestid INTEGER PRIMARY KEY, requesttype INTEGER, slmid INTEGER,
  cuscode NVARCHAR, leename NVARCHAR, leeafm NVARCHAR, txoID INTEGER, adrid INTEGER, adrstreet NVARCHAR, adrnumber NVARCHAR,
  adrcity NVARCHAR, adrzipcode NVARCHAR, adrdistrict NVARCHAR, adrphone1 NVARCHAR, ADRFax NVARCHAR,
  ADREmail NVARCHAR, CentroidX FLOAT, CentroidY FLOAT, cusid INTEGER, createdon DATETIME, requestdate DATETIME,
  ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblSurveyDataHeader (SurveyData_ID UNIQUEIDENTIFIER PRIMARY KEY, Survey_ID INTEGER,
  visitid INTEGER, cusid INTEGER, slmid INTEGER, CreateDate DATETIME, Start_Time DATETIME, End_Time DATETIME,
  ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblSurveyDataDetail (SurveyDataDetail_ID UNIQUEIDENTIFIER PRIMARY KEY,
  SurveyData_ID NVARCHAR, SurveyQuestion_ID INTEGER, Q_Position INTEGER, Store_Value NVARCHAR,
  SPicklist_ID INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblMerchDataHeader (MerchDataHeaderID INTEGER PRIMARY KEY, VisitID INTEGER,
  taskid INTEGER, ScenarioID INTEGER, RequestID INTEGER, AsDraft INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblMerchData (MerchDataID INTEGER PRIMARY KEY, MerchDataHeaderID INTEGER,
  InputDate DATETIME, MerchCompanyID INTEGER, MerchProductID INTEGER, CusID INTEGER, SlmID INTEGER,
  MerchCategoryID INTEGER, MerchScenarioID INTEGER, visitid INTEGER, Price FLOAT, Face FLOAT,
  udfchar1 NVARCHAR, udfchar2 NVARCHAR, udfchar3 NVARCHAR, udfint1 INTEGER, udfint2 INTEGER, udfint3 INTEGER,
  udffloat1 FLOAT, udffloat2 FLOAT, udffloat3 FLOAT, udfmoney1 FLOAT, udfmoney2 FLOAT, udfmoney3 FLOAT,
  udfdate1 DATETIME, udfdate2 DATETIME, udfdate3 DATETIME, copied INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblInvMaster (invmasterid INTEGER PRIMARY KEY, sdtid INTEGER, cusid INTEGER,
  slmid INTEGER, visitid INTEGER, slmtaskid INTEGER, requestid INTEGER, dosid INTEGER, docnumber INTEGER,
  dockatahorisidate DATETIME, tdosumvalue FLOAT, tdopaymentdisc FLOAT, AsDraft INTEGER, isprinted INTEGER,
  ReplID INTEGER, wrhid INTEGER, docidakiromeno INTEGER, docidakirotiko INTEGER);
CREATE TABLE IF NOT EXISTS tblInvDetail (invdetailid INTEGER PRIMARY KEY, invmasterid INTEGER, stiid INTEGER,
  stdqtya FLOAT, freshqty FLOAT, expiredqty FLOAT, hasaffectedstock INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblVehicleStock (VehicleStockID INTEGER PRIMARY KEY, LineNumber INTEGER,
  stiid INTEGER, wrhid INTEGER, slmid INTEGER, LoadCode NVARCHAR, LoadQty FLOAT, SalesQty FLOAT,
  ReturnQty FLOAT, FreshQty FLOAT, ReservedQty FLOAT, ExpiredQty FLOAT, IsUnloaded INTEGER, IsDeleted INTEGER,
  LastUpdatedOn DATETIME, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblExVanLoaded (ExVanLoadID INTEGER PRIMARY KEY, slmid INTEGER, wrhid INTEGER,
  LoadDate DATETIME, UnloadDate DATETIME, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblServiceOrders (SOID NVARCHAR PRIMARY KEY, SCid NVARCHAR, cusid INTEGER,
  visitid INTEGER, SOStatus INTEGER, SOActualStart DATETIME, SOActualEnd DATETIME, SOFAID INTEGER,
  SOFACategoryID INTEGER, SOFAModelID INTEGER, SOFAProductID INTEGER, SOAssetTag NVARCHAR, SOSerialNo NVARCHAR,
  SOTechnician_slmid INTEGER, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS tblDamageRecordsDetail (DamageRecordDetailID INTEGER PRIMARY KEY, SOID NVARCHAR,
  stiid INTEGER, qtyA FLOAT, ReplID INTEGER);
CREATE TABLE IF NOT EXISTS FID (fidid INTEGER PRIMARY KEY, fdtid INTEGER, visitid INTEGER, cusid INTEGER,
  dosid INTEGER, docnumber INTEGER, ReplID INTEGER);
