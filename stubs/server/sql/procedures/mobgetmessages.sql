-- Stand-in for the company's web service (stubs/server): procedure mobgetmessages of the company
-- database, called by the app as "exec mobgetmessages <slmid>,0,0,0". ?1 is the salesman; the other
-- arguments are not used. Messages to all (msgto 0) and to the salesman, newest first.
SELECT msgid, msgtitle, msgtext, msgto, canceled
  FROM tblMessages
 WHERE msgto = 0 OR msgto = ?1
 ORDER BY msgid DESC
