-- Stand-in for the company's web service (stubs/server): the small data set of the stand-in's
-- company database, loaded at every start after local-schema.sql and company-schema.sql.
-- Log-in: company 1 with sync user "sync" / "sync"; salesman "demo" / "demo" (slmid 1).

INSERT INTO srCompanies (CompanyID, UserName, Password, Name) VALUES (1, 'sync', 'sync', 'Demo Company');

INSERT INTO SLM (slmid, slmcode, slmname, slmtype, newcuslastusedcounter, UserName, Password, MustChangePassword)
VALUES (1, 'S001', 'Demo Salesman', 1, 0, 'demo', 'demo', 0),
       (2, 'S002', 'Other Salesman', 1, 0, 'other', 'other', 0);

-- Configuration: shared rows (slmid NULL) and rows of one salesman.
INSERT INTO Configuration (configid, configcode, configvalue, extraconfigvalue, slmid, slmtype) VALUES
 (1, 'SLMTaskListID', '1', NULL, NULL, NULL),
 (2, 'slmtasklistid', '1', NULL, NULL, NULL),
 (3, 'DashboardID', '1000', NULL, NULL, NULL),
 (4, 'UPLOADBATCHSIZE', '50', NULL, NULL, NULL),
 (5, 'MaxMediaBatchSize', '512', NULL, NULL, NULL),
 (6, 'SimpleVisitSLMTaskID', '2', NULL, NULL, NULL),
 (7, 'GPS', '0', NULL, NULL, NULL),
 (8, 'SERVERPOLLMINUTES', '5', NULL, 1, NULL);

INSERT INTO tblCodeUnits (CodeUnitID, CUName, CUCode, CULanguage, CUType, CUInactive) VALUES
 (1, 'Common', 'function greeting(name) { return ''Hello '' + name; }', 'javascript', 'MODULE', 0);

-- Customer screens: the list XML (in-route = the route of the day picked, a city filter), new-customer
-- requests allowed and editable, the card (KARTELLES) with its ageing periods, the details rows.
INSERT INTO Configuration (configid, configcode, configvalue, extraconfigvalue, slmid, slmtype) VALUES
 (100, 'CustomerListXML', '<AndroidLayout><sql><online query="exec mobGetCustomers $SLMID$" routequery="exec mobGetCustomers $SLMID$, $DATE$" near=""/><offline query="SELECT DISTINCT cus.cusid, lee.leeid, leename, adriddest, adrcity, IFNULL(adrstreet,'''') || '' '' || IFNULL(adrnumber,'''') AS address, centroidx AS coordsx, centroidy AS coordsy, remarks, CUS.SLMTaskListID AS cusslmtasklistid FROM CUS INNER JOIN LEE ON CUS.leeid = LEE.leeid INNER JOIN ADR ON ADR.adrid = CUS.adriddest WHERE (cus.slmid = $SLMID$ OR cus.slmid2 = $SLMID$ OR cus.slmid3 = $SLMID$) AND $NEAR$ AND adrcity $CITY$ order by leename" routequery="SELECT DISTINCT cus.cusid, lee.leeid, leename, adriddest, adrcity, IFNULL(adrstreet,'''') || '' '' || IFNULL(adrnumber,'''') AS address, centroidx AS coordsx, centroidy AS coordsy, remarks, CUS.SLMTaskListID AS cusslmtasklistid FROM CUS INNER JOIN LEE ON CUS.leeid = LEE.leeid INNER JOIN ADR ON ADR.adrid = CUS.adriddest INNER JOIN tblRoute ON tblRoute.cusid = CUS.cusid WHERE tblRoute.slmid = $SLMID$ AND date(tblRoute.RouteDate) = date($DATE$) AND (CUS.cusid = $CUSID$ OR $CUSID$ = 0) AND $NEAR$ AND adrcity $CITY$ order by leename" near="(CentroidX BETWEEN $LAT$ - 0.05 AND $LAT$ + 0.05) AND (CentroidY BETWEEN $LONG$ - 0.05 AND $LONG$ + 0.05)"/></sql><columns><column position="1" minWidth="300"><row datamember="leename" textsize="16" useInSearch="true"/><row datamember="address"/></column><column position="2" minWidth="120"><row datamember="adrcity"/></column></columns><filters><filter caption="City" replacetoken="$CITY$" fieldtype="MULTI_SELECT_LIST_TYPE" SQL="SELECT DISTINCT adrcity AS displayvalue, adrcity AS storevalue FROM ADR ORDER BY adrcity"/></filters></AndroidLayout>', NULL, NULL, NULL),
 (101, 'ALLOWNEWCUSTOMER', '2', NULL, NULL, NULL),
 (102, 'KARTELLES', '1', NULL, NULL, NULL),
 (103, 'ENILPERIOD1', '30', NULL, NULL, NULL),
 (104, 'ENILPERIOD2', '30', NULL, NULL, NULL),
 (105, 'ENILPERIOD3', '30', NULL, NULL, NULL),
 (106, 'sqlOffGetCustomerDetails', 'SELECT ''Address'' AS title, IFNULL(adrstreet,'''') || '' '' || IFNULL(adrnumber,'''') AS value, ''Address'' AS "Group", NULL AS BusinessType FROM ADR WHERE adrid = $ADRIDDEST$ UNION ALL SELECT ''City'', adrcity, ''Address'', NULL FROM ADR WHERE adrid = $ADRIDDEST$ UNION ALL SELECT ''Phone'', adrphone1, ''Contact'', ''PHONENUMBER'' FROM ADR WHERE adrid = $ADRIDDEST$ UNION ALL SELECT ''E-mail'', ADREmail, ''Contact'', ''EMAIL'' FROM ADR WHERE adrid = $ADRIDDEST$ UNION ALL SELECT ''Remarks'', remarks, ''Customer'', NULL FROM CUS WHERE cusid = $CUSID$', NULL, NULL, NULL);

-- New-customer requests: the form of a request (its fields from constant rows, positions 1-based in each
-- category; the type 5), the VAT number checked by its check digit and for uniqueness and looked up at the tax
-- registry ($TAXISURL$: the stand-in the test starts).
INSERT INTO Configuration (configid, configcode, configvalue, extraconfigvalue, slmid, slmtype) VALUES
 (107, 'NewCustomerXML', '<NewCustomerXML><sql><online query="exec mobGetNewCustomerAttributes $CUSID$"/><offline query="SELECT ''leename'' AS datamember, '''' AS displayvalue, '''' AS storevalue, ''Name'' AS title, ''Company'' AS category, ''NVARCHAR'' AS fieldType, ''1'' AS editable, ''1'' AS mandatory, 1 AS position, '''' AS sql, ''onomasia'' AS taxisfield UNION ALL SELECT ''leeafm'', '''', '''', ''VAT number'', ''Company'', ''VATNUMBER'', ''1'', ''1'', 2, '''', '''' UNION ALL SELECT ''txoID'', '''', '''', ''Tax office'', ''Company'', ''SQL'', ''1'', ''0'', 3, ''SELECT txoname AS displayvalue, txoid AS storevalue FROM TXO ORDER BY txoname'', '''' UNION ALL SELECT ''adrstreet'', '''', '''', ''Street'', ''Address'', ''NVARCHAR'', ''1'', ''0'', 1, '''', ''postalAddress'' UNION ALL SELECT ''adrnumber'', '''', '''', ''Number'', ''Address'', ''NVARCHAR'', ''1'', ''0'', 2, '''', ''postalAddressNo'' UNION ALL SELECT ''adrcity'', '''', '''', ''City'', ''Address'', ''NVARCHAR'', ''1'', ''0'', 3, '''', ''parDescription'' UNION ALL SELECT ''adrzipcode'', '''', '''', ''Postal code'', ''Address'', ''NVARCHAR'', ''1'', ''0'', 4, '''', ''postalZipCode''"/></sql><cusid cusid="(5)"/><gps streetNameField="adrstreet" streetNumberField="adrnumber" cityField="adrcity" postalCodeField="adrzipcode"/><taxis username="taxisuser" password="taxispass" url="$TAXISURL$" callforafm="099999901"/></NewCustomerXML>', NULL, NULL, NULL),
 (108, 'VATREGCHECK', '1', NULL, NULL, NULL),
 (109, 'GETAFMDATA', '1', NULL, NULL, NULL),
 (110, 'NEWCUS_AFM_UNIQUE', '1', NULL, NULL, NULL);

-- Customers -----------------------------------------------------------------------------------
INSERT INTO TXO (txoid, txoname) VALUES (1, 'Tax Office A'), (2, 'Tax Office B');
INSERT INTO LEE (leeid, leecode, leename, leeafm, txoid) VALUES
 (1, 'L001', 'Corner Market', '099999901', 1),
 (2, 'L002', 'Blue Kiosk', '099999902', 1),
 (3, 'L003', 'Green Grocery', '099999903', 2),
 (4, 'L004', 'Far Away Store', '099999904', 2);
INSERT INTO ADR (adrid, leeid, adrstreet, adrnumber, adrcity, adrzipcode, adrdistrict, adrphone1, ADRFax, ADREmail,
  CentroidX, CentroidY) VALUES
 (1, 1, 'Main Street', '10', 'Athens', '10431', 'Center', '2100000001', NULL, 'corner@example.com', 37.9838, 23.7275),
 (2, 2, 'Harbour Road', '5', 'Piraeus', '18531', 'Port', '2100000002', NULL, NULL, 37.9420, 23.6465),
 (3, 3, 'Hill Avenue', '22', 'Athens', '11141', 'North', '2100000003', NULL, NULL, 38.0150, 23.7400),
 (4, 4, 'Long Road', '1', 'Patras', '26221', 'West', '2610000004', NULL, NULL, 38.2466, 21.7346);
INSERT INTO CUS (cusid, cuscode, cusname, leeid, adriddest, slmid, slmid2, slmid3, remarks, SLMTaskListID, tziros,
  balance, cuscreditlimit) VALUES
 (1, 'C001', 'Corner Market', 1, 1, 1, NULL, NULL, 'Open 8-20', 1, 15000.0, 1200.5, 5000.0),
 (2, 'C002', 'Blue Kiosk', 2, 2, 1, NULL, NULL, NULL, 1, 3000.0, 0.0, 1000.0),
 (3, 'C003', 'Green Grocery', 3, 3, 2, 1, NULL, 'Ask for the manager', NULL, 8000.0, 350.0, 2000.0),
 (4, 'C004', 'Far Away Store', 4, 4, 2, NULL, NULL, NULL, 1, 500.0, 0.0, 500.0),
 -- the type of the new customers (a template without company or address)
 (5, 'NEW', 'New retail customer', NULL, NULL, 1, NULL, NULL, NULL, 1, NULL, NULL, NULL);
-- A request for a new customer the salesman sent earlier.
INSERT INTO tblSLMRequest (requestid, requesttype, slmid, leename, leeafm, adrstreet, adrnumber, adrcity, cusid, createdon,
  requestdate, ReplID) VALUES
 (1, 2, 1, 'Sunrise Bakery', '094019245', 'Bakers Lane', '3', 'Athens', 5, '2024-03-01 09:00:00', '2024-03-01 09:00:00', 0);
INSERT INTO tblRoute (RouteID, slmid, cusid, RouteDate, Pos) VALUES
 (1, 1, 1, date('now'), 1),
 (2, 1, 2, date('now'), 2),
 (3, 1, 3, date('now', '+1 day'), 1);
INSERT INTO tblKarteles (KartelaID, CusID, leeid, TRNDate, TRNReason, DosCode, DOCNumber, Charge, Credit, OpenValue,
  FiyID) VALUES
 (1, 1, 1, '2024-01-15 00:00:00', 'Invoice', 'INV', '1001', 1500.5, 0, 1200.5, 1),
 (2, 1, 1, '2024-02-01 00:00:00', 'Payment', 'PAY', '2001', 0, 300.0, 0, 1),
 (3, 3, 3, '2024-02-10 00:00:00', 'Invoice', 'INV', '1002', 350.0, 0, 350.0, 1),
 -- the card of Blue Kiosk: invoices of the last days, weeks and months and a payment of this week
 (4, 2, 2, date('now', '-10 days'), 'Invoice', 'INV', '1003', 100.0, 0, 100.0, 1),
 (5, 2, 2, date('now', '-45 days'), 'Invoice', 'INV', '1004', 200.0, 0, 200.0, 1),
 (6, 2, 2, date('now', '-75 days'), 'Invoice', 'INV', '1005', 300.0, 0, 300.0, 1),
 (7, 2, 2, date('now', '-120 days'), 'Invoice', 'INV', '1006', 400.0, 0, 150.0, 1),
 (8, 2, 2, date('now', '-5 days'), 'Payment', 'PAY', '2002', 0, 250.0, 0, 1);

-- Tasks -----------------------------------------------------------------------------------------
INSERT INTO tblSLMTaskLists (SLMTaskListID, ListName) VALUES (1, 'Standard visit'), (2, 'Simple visit');
INSERT INTO tblSLMTasks (SLMTaskID, SLMTaskListID, TaskDescription, Action, MerchScenarioID, MerchCategoryID,
  MerchCompanyID, SurveyID, Pos, ParentSLMTaskID, Mandatory, sdtid) VALUES
 (1, 1, 'Shelf check', 'Merchandise', 1, 0, 0, 0, 1, NULL, 0, 0),
 (2, 1, 'Photo of the shelf', 'PHOTO', 0, 0, 0, 0, 2, NULL, 0, 0),
 (3, 1, 'Store survey', 'Survey', 0, 0, 0, 1, 3, NULL, 0, 0),
 (4, 1, 'Signature', 'Signature', 0, 0, 0, 0, 4, NULL, 0, 0),
 (5, 1, 'Record location', 'Location', 0, 0, 0, 0, 5, NULL, 0, 0),
 (6, 2, 'Photo', 'PHOTO', 0, 0, 0, 0, 1, NULL, 0, 0);
INSERT INTO tblvisitreasons (visitreasonid, visitreasondescr, issuccessful) VALUES
 (1, 'Order taken', 1), (2, 'Store closed', 0), (3, 'Manager absent', 0);

-- Reports and dashboards --------------------------------------------------------------------------
INSERT INTO tblReports (ReportID, Description, ReportCode, ReportType, ReportGridLayout, SQLQuery, SQLServerQuery,
  ReportOfflineBehavior, ReportOnlineBehavior, Entity, VisibleInMenu, pos) VALUES
 (1, 'Customer balances', 'CUSBAL', 'GRID',
  '<androidlayout><header height="40" textsize="14"/><row height="40" textsize="14"/><columns><column caption="Customer" width="200" position="1" alignment="l" datamember="cusname" visible="1"/><column caption="Balance" width="100" position="2" alignment="r" format="0.00" datamember="balance" visible="1"/></columns></androidlayout>',
  'SELECT cusname, balance FROM CUS ORDER BY cusname',
  'SELECT cusname, balance FROM CUS ORDER BY cusname',
  'AVAILABLE', 'AVAILABLE', NULL, 1, 1),
 (2, 'Visits per customer', 'VISITS', 'CHART',
  '<x><androidlayout subtype="VBAR" title="Visits" initialvisible="1" labelmode="0" showlegend="0"><axis name="x" title="Customer" type="label"/><axis name="y" title="Visits" type="number"/></androidlayout></x>',
  'SELECT ''Visits'' AS series, CUS.cusname AS argument, COUNT(tblVisits.visitid) AS value FROM CUS LEFT JOIN tblVisits ON tblVisits.cusid = CUS.cusid GROUP BY CUS.cusname',
  'SELECT ''Visits'' AS series, CUS.cusname AS argument, COUNT(tblVisits.visitid) AS value FROM CUS LEFT JOIN tblVisits ON tblVisits.cusid = CUS.cusid GROUP BY CUS.cusname',
  'AVAILABLE', 'AVAILABLE', NULL, 1, 2),
 (3, 'Customer card', 'CUSCARD', 'GRID',
  '<androidlayout><header height="40" textsize="14"/><row height="40" textsize="14"/><columns><column caption="Date" width="120" position="1" alignment="l" datamember="TRNDate" visible="1"/><column caption="Reason" width="120" position="2" alignment="l" datamember="TRNReason" visible="1"/><column caption="Charge" width="100" position="3" alignment="r" datamember="Charge" visible="1"/><column caption="Credit" width="100" position="4" alignment="r" datamember="Credit" visible="1"/></columns></androidlayout>',
  'SELECT TRNDate, TRNReason, Charge, Credit FROM tblKarteles WHERE CusID = $CUSID$ ORDER BY TRNDate',
  'SELECT TRNDate, TRNReason, Charge, Credit FROM tblKarteles WHERE CusID = $CUSID$ ORDER BY TRNDate',
  'AVAILABLE', 'AVAILABLE', 'CUS', 1, 3),
 (1000, 'Main dashboard', 'DASH', 'Dashboard',
  '<AndroidLayout><Header><Item type="welcome" src="welcome" position="0"/></Header><Grid layoutmethod="autoarrange" showdrawer="true"><Item type="shortcuts" widthSpan="2" heightSpan="1" src="reportid:1001" title="Shortcuts" position="0"/><Item type="list" widthSpan="1" heightSpan="1" src="reportid:1002" title="Today''s route" position="1"/><Item type="text" widthSpan="1" heightSpan="1" src="reportid:1003" title="News" position="2"/></Grid></AndroidLayout>',
  NULL, NULL, 'AVAILABLE', 'AVAILABLE', NULL, 0, 100),
 (1001, 'Shortcuts', 'DASH_SHORTCUTS', 'shortcuts',
  '<AndroidLayout><ShortcutsGrid scrollAxis="horizontal" inverted="false"><Item type="customers"/><Item type="reports"/><Item type="messages"/><Item type="sync"/></ShortcutsGrid></AndroidLayout>',
  NULL, NULL, 'AVAILABLE', 'AVAILABLE', NULL, 0, 101),
 (1002, 'Today''s route', 'DASH_ROUTE', 'list', NULL,
  'SELECT LEE.leename AS header, IFNULL(ADR.adrstreet, '''') || '' '' || IFNULL(ADR.adrnumber, '''') AS details FROM tblRoute INNER JOIN CUS ON CUS.cusid = tblRoute.cusid INNER JOIN LEE ON LEE.leeid = CUS.leeid INNER JOIN ADR ON ADR.adrid = CUS.adriddest WHERE date(tblRoute.RouteDate) = date(''now'') ORDER BY tblRoute.Pos',
  NULL, 'AVAILABLE', 'AVAILABLE', NULL, 0, 102),
 (1003, 'News', 'DASH_NEWS', 'text', '<p>Welcome to the demo company.</p>', NULL, NULL, 'AVAILABLE', 'AVAILABLE',
  NULL, 0, 103);
INSERT INTO tblEntities (EntityName, EntitySource) VALUES ('Customers', 'CUS');
INSERT INTO tblEntityMembers (EntityMemberID, EntityName, EntityMemberFieldName, EntityMemberFieldIsMain,
  EntityMemberFieldDisplayOrder) VALUES (1, 'Customers', 'cusname', 1, 1);
INSERT INTO tblReportCriteria (ReportCriteriaID, ReportCode, EntityName, RCFieldName, RCPrompt, RCAllowEmpty,
  RCCrystalParameterName, RCFieldType, RCExternalTableName, RCQueryFieldName, RCDefaultValue, RCEntityFilter, RCSql,
  RCPos) VALUES
 (1, 'CUSBAL', NULL, 'cusname', 'Customer name', 1, 'cusname', 'NVARCHAR', NULL, 'cusname', NULL, NULL, NULL, 1);

-- Merchandising -------------------------------------------------------------------------------------
INSERT INTO tblMerchScenarios (MerchScenarioID, ScenarioName, WriteToAllLines, SaveAllLines, ScenarioHasRange,
  AddProducts, ScenarioXML, pos, ShowPrice, ShowFace, Showudfchar1, Showudfchar2, Showudfchar3, Showudfint1,
  Showudfint2, Showudfint3, Showudffloat1, Showudffloat2, Showudffloat3, Showudfmoney1, Showudfmoney2, Showudfmoney3,
  Showudfdate1, Showudfdate2, Showudfdate3, PriceTitle, FaceTitle, udfint1Title) VALUES
 (1, 'Shelf check', 0, 0, 0, 0, '<androidlayout><columns><column caption="Product" position="1" datamember="ProductShortName"/><column caption="Price" position="2" datamember="Price"/><column caption="Facings" position="3" datamember="Face"/><column caption="Stock" position="4" datamember="udfint1"/></columns></androidlayout>',
  1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 'Price', 'Facings', 'Stock');
INSERT INTO tblMerchCategories (MerchCategoryID, descr, idparent, outline) VALUES
 (1, 'Beverages', 0, '1'), (2, 'Juices', 1, '1.1'), (3, 'Water', 1, '1.2');
INSERT INTO tblMerchCategoryScenario (MerchCategoryScenarioID, MerchCategoryID, MerchScenarioID) VALUES (1, 1, 1);
INSERT INTO tblMerchCompanies (MerchCompanyID, ShortName, Name, Pos) VALUES (1, 'ACME', 'Acme Drinks', 1),
 (2, 'OTHER', 'Other Brands', 2);
INSERT INTO tblMerchCompCateg (MerchCompCategID, MerchCompanyID, MerchCategoryID) VALUES (1, 1, 2), (2, 1, 3), (3, 2, 2);
INSERT INTO tblMerchProducts (MerchProductID, MerchCompanyID, ProductShortName, ProductDescription, Barcode, priority)
VALUES (1, 1, 'Orange 1L', 'Orange juice 1 litre', '5200000000011', 1),
       (2, 1, 'Apple 1L', 'Apple juice 1 litre', '5200000000028', 2),
       (3, 1, 'Still water 0.5L', 'Still water half litre', '5200000000035', 3),
       (4, 2, 'Cola 0.33L', 'Cola can', '5200000000042', 4);
INSERT INTO tblMerchProdCategory (MerchProdCategoryID, MerchProductID, MerchCategoryID, MerchProdCatPos) VALUES
 (1, 1, 2, 1), (2, 2, 2, 2), (3, 3, 3, 1), (4, 4, 2, 3);

-- Surveys ---------------------------------------------------------------------------------------------
INSERT INTO tblSurveys (SurveyID, SurveyName, SurveyTemplateSQL) VALUES (1, 'Store survey', NULL);
-- QType: 1 text, 2 one answer of the picklist Picklist_Code.
INSERT INTO tblSurveyQuestions (Survey_QID, SurveyID, Q_Position, QType, Question, Mandatory, SQLQuery, QTitle,
  Picklist_Code, CanIgnore) VALUES
 (1, 1, 1, 1, 'Comments on the store', 0, NULL, 'Comments on the store', NULL, 1),
 (2, 1, 2, 2, 'Shelf condition', 1, NULL, 'Shelf condition', 'SHELF', 0);
INSERT INTO tblSurveyPicklist (SPicklist_ID, Survey_QID, Store_Value, Display_Value, Pos, Picklist_Code) VALUES
 (1, 2, 'GOOD', 'Good', 1, 'SHELF'), (2, 2, 'BAD', 'Bad', 2, 'SHELF');

-- Media: file 1 is fetched from the stand-in (stubs/server/media), file 2 comes as a blob.
INSERT INTO tblMedia (MediaID, FileName, Description, MediaType, cusid, URI, IsLocalFile, Downloaded, DateModified)
VALUES
 (1, 'logo.png', 'Company logo', 'image/png', NULL,
  '$webservice$Media.ashx?MediaID=1&username=$username$&password=$password$&companyid=$companyid$', 1, 0,
  '2024-01-01 00:00:00'),
 (2, 'price-list.txt', 'Price list', 'text/plain', 1, NULL, 0, 0, '2024-01-01 00:00:00');
INSERT INTO tblMediaFiles (MediaID, MediaFile) VALUES (2, CAST('Orange 1L 1.20' || char(10) || 'Apple 1L 1.30' AS BLOB));

-- Documents and stock -----------------------------------------------------------------------------------
INSERT INTO SDT (sdtid, sdtdescription, dosid, sdtupdqty, sdtupdvalue, SpecialMode, AllowFID) VALUES
 (1, 'Order', 1, 0, 0, 0, 0), (2, 'Van invoice', 2, 1, 1, 0, 1);
INSERT INTO FDT (fdtid, fdtdescription, dosid, allowprint) VALUES (1, 'Cash receipt', 3, 1);
INSERT INTO Vehicles (wrhid, slmid, VehicleDescr) VALUES (1, 1, 'Van 1');
INSERT INTO tblWrhMaster (wrhid, wrhdescr, dockatahorisidate) VALUES (1, 'Van 1 stock', NULL);

-- Messages ----------------------------------------------------------------------------------------------
INSERT INTO tblMessages (msgid, msgtitle, msgtext, msgto, canceled, createdon) VALUES
 (1, 'Welcome', '<b>Welcome</b> to the new season.', 0, 0, '2024-01-01 09:00:00'),
 (2, 'Your targets', 'Visit Corner Market this week.', 1, 0, '2024-01-02 09:00:00'),
 (3, 'Old news', 'This message was withdrawn.', 0, 1, '2023-12-01 09:00:00');

-- Existing records of the salesman (come back to the app at its first replication).
INSERT INTO tblVisits (visitid, slmid, cusid, adrid, visittime, StartTime, EndTime, NearMe, slmtasklistid, comments,
  ReplID) VALUES (1, 1, 1, 1, '2024-01-10 10:00:00', '2024-01-10 10:00:00', '2024-01-10 10:30:00', 0, 1,
  'First visit', 0);

-- Replicated tables --------------------------------------------------------------------------------------
INSERT INTO srArticles (TableName, ArticleType, ArticleFilter, PKColumn, UseIdentityRange, Pos) VALUES
 ('SLM', 'DOWNLOAD', 'slmid=$SLMID$', 'slmid', 0, 1),
 ('Configuration', 'DOWNLOAD', '(slmid=$SLMID$ OR slmid IS NULL)', 'configid', 0, 2),
 ('tblCodeUnits', 'DOWNLOAD', NULL, 'CodeUnitID', 0, 3),
 ('TXO', 'DOWNLOAD', NULL, 'txoid', 0, 4),
 ('LEE', 'DOWNLOAD', NULL, 'leeid', 0, 5),
 ('ADR', 'DOWNLOAD', NULL, 'adrid', 0, 6),
 ('CUS', 'DOWNLOAD', '(slmid=$SLMID$ OR slmid2=$SLMID$ OR slmid3=$SLMID$)', 'cusid', 0, 7),
 ('tblRoute', 'DOWNLOAD', 'slmid=$SLMID$', 'RouteID', 0, 8),
 ('tblKarteles', 'DOWNLOAD', NULL, 'KartelaID', 0, 9),
 ('tblSLMTaskLists', 'DOWNLOAD', NULL, 'SLMTaskListID', 0, 10),
 ('tblSLMTasks', 'DOWNLOAD', NULL, 'SLMTaskID', 0, 11),
 ('tblvisitreasons', 'DOWNLOAD', NULL, 'visitreasonid', 0, 12),
 ('tblReports', 'DOWNLOAD', NULL, 'ReportID', 0, 13),
 ('tblReportCriteria', 'DOWNLOAD', NULL, 'ReportCriteriaID', 0, 14),
 ('tblEntities', 'DOWNLOAD', NULL, 'EntityName', 0, 15),
 ('tblEntityMembers', 'DOWNLOAD', NULL, 'EntityMemberID', 0, 16),
 ('tblMerchScenarios', 'DOWNLOAD', NULL, 'MerchScenarioID', 0, 17),
 ('tblMerchCategories', 'DOWNLOAD', NULL, 'MerchCategoryID', 0, 18),
 ('tblMerchCategoryScenario', 'DOWNLOAD', NULL, 'MerchCategoryScenarioID', 0, 19),
 ('tblMerchCompanies', 'DOWNLOAD', NULL, 'MerchCompanyID', 0, 20),
 ('tblMerchCompCateg', 'DOWNLOAD', NULL, 'MerchCompCategID', 0, 21),
 ('tblMerchProducts', 'DOWNLOAD', NULL, 'MerchProductID', 0, 22),
 ('tblMerchProdCategory', 'DOWNLOAD', NULL, 'MerchProdCategoryID', 0, 23),
 ('tblSurveys', 'DOWNLOAD', NULL, 'SurveyID', 0, 24),
 ('tblSurveyQuestions', 'DOWNLOAD', NULL, 'Survey_QID', 0, 25),
 ('tblSurveyPicklist', 'DOWNLOAD', NULL, 'SPicklist_ID', 0, 26),
 ('tblSurveyRules', 'DOWNLOAD', NULL, 'SurveyRule_ID', 0, 27),
 ('tblSurveyConditions', 'DOWNLOAD', NULL, 'SurveyCondition_ID', 0, 28),
 ('tblMedia', 'DOWNLOAD', NULL, 'MediaID', 0, 29),
 ('SDT', 'DOWNLOAD', NULL, 'sdtid', 0, 30),
 ('FDT', 'DOWNLOAD', NULL, 'fdtid', 0, 31),
 ('Vehicles', 'DOWNLOAD', 'slmid=$SLMID$', 'wrhid', 0, 32),
 ('tblWrhMaster', 'DOWNLOAD', NULL, 'wrhid', 0, 33),
 ('tblServiceCalls', 'DOWNLOAD', NULL, 'SCid', 0, 34),
 ('tblFixedAssets', 'DOWNLOAD', NULL, 'FAID', 0, 35),
 ('tblFixedAssetsCategories', 'DOWNLOAD', NULL, 'FACategoryID', 0, 36),
 ('tblFixedAssetsSubCategories', 'DOWNLOAD', NULL, 'FASubcategoryID', 0, 37),
 ('tblFixedAssetsModels', 'DOWNLOAD', NULL, 'FAModelID', 0, 38),
 ('tblFixedAssetsProducts', 'DOWNLOAD', NULL, 'FAProductID', 0, 39),
 ('tblFixedAssetsCatalogs', 'DOWNLOAD', NULL, 'FACatalogID', 0, 40),
 ('tblFixedAssetsProductsPerCatalogue', 'DOWNLOAD', NULL, 'FAProductPerCatalogueID', 0, 41),
 ('tblMediaFiles', 'BLOB', NULL, 'MediaID', 0, 42),
 ('tblVisits', 'UPLOAD', 'slmid=$SLMID$', 'visitid', 1, 50),
 ('tblDocImages', 'UPLOAD', 'slmid=$SLMID$', 'DocImageID', 1, 51),
 ('tblSignature', 'UPLOAD', 'slmid=$SLMID$', NULL, 0, 52),
 ('tblGPSPosition', 'UPLOAD', 'slmid=$SLMID$', 'GPSPositionID', 1, 53),
 ('tblCUSSLM', 'UPLOAD', 'slmid=$SLMID$', 'cusslmid', 1, 54),
 ('tblActivities', 'UPLOAD', 'FromSlmID=$SLMID$', NULL, 0, 55),
 ('tblPDALog', 'UPLOAD', 'slmid=$SLMID$', NULL, 0, 56),
 ('tblShareReceive', 'UPLOAD', 'slmid=$SLMID$', NULL, 0, 57),
 ('tblSLMRequest', 'UPLOAD', 'slmid=$SLMID$', 'requestid', 1, 58),
 ('tblSurveyDataHeader', 'UPLOAD', 'slmid=$SLMID$', NULL, 0, 59),
 ('tblSurveyDataDetail', 'UPLOAD', NULL, NULL, 0, 60),
 ('tblMerchDataHeader', 'UPLOAD', NULL, 'MerchDataHeaderID', 1, 61),
 ('tblMerchData', 'UPLOAD', 'SlmID=$SLMID$', 'MerchDataID', 1, 62),
 ('tblInvMaster', 'UPLOAD', 'slmid=$SLMID$', 'invmasterid', 1, 63),
 ('tblInvDetail', 'UPLOAD', NULL, 'invdetailid', 1, 64),
 ('tblVehicleStock', 'UPLOAD', 'slmid=$SLMID$', 'VehicleStockID', 1, 65),
 ('tblExVanLoaded', 'UPLOAD', 'slmid=$SLMID$', 'ExVanLoadID', 1, 66),
 ('tblServiceOrders', 'UPLOAD', NULL, NULL, 0, 67),
 ('tblDamageRecordsDetail', 'UPLOAD', NULL, 'DamageRecordDetailID', 1, 68),
 ('FID', 'UPLOAD', NULL, 'fidid', 1, 69);
