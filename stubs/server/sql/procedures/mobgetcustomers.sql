-- Stand-in for the company's web service (stubs/server): procedure mobGetCustomers of the company
-- database, the online customer list: "exec mobGetCustomers <slmid>, <route date or null>, <lat>, <long>".
-- With a date only the customers of that day's route. Same columns as the app's offline list query.
SELECT DISTINCT CUS.cusid, LEE.leeid, leename, adriddest, adrstreet AS destadrstreet, adrnumber AS destadrnumber,
       adrcity AS destadrcity,
       IFNULL(adrstreet, '') || ' ' || IFNULL(adrnumber, '') || ' ' || IFNULL(adrzipcode, '') || ' ' || IFNULL(adrdistrict, '') AS address,
       adrzipcode AS destadrzipcode, adrdistrict AS destadrdistrict, CentroidX AS coordsx, CentroidY AS coordsy, remarks,
       CASE WHEN EXISTS (SELECT visitid FROM tblVisits WHERE tblVisits.cusid = CUS.cusid
                           AND date(tblVisits.StartTime) = date('now', 'localtime')) THEN 1 ELSE 0 END AS visited
  FROM CUS
       INNER JOIN LEE ON CUS.leeid = LEE.leeid
       INNER JOIN ADR ON ADR.adrid = CUS.adriddest
 WHERE (CUS.slmid = ?1 OR CUS.slmid2 = ?1 OR CUS.slmid3 = ?1)
   AND (?2 IS NULL OR EXISTS (SELECT 1 FROM tblRoute WHERE tblRoute.cusid = CUS.cusid AND tblRoute.slmid = ?1
                                 AND date(tblRoute.RouteDate) = date(?2)))
 ORDER BY leename
