-- Schema of conf/rdbms, written from the SQL the code runs (Oracle dialect; runs on H2 in MODE=Oracle).
-- Load it once into an empty database:
--   bin/uams org.h2.tools.RunScript -url "jdbc:h2:tcp://localhost:9092/uams;MODE=Oracle" -user uams -password uams -script conf/rdbms/uams.sql
-- Inserts are positional ("insert into T values(...)"), so the column order below is required.

-- DefaultExtObjSchemaLink (users) and DefaultLongRawSchemaLink (roles): name, length, info.
-- With serdata.type=0 DefaultExtObjSchemaLink writes INFO through EMPTY_BLOB() and oracle.sql.BLOB,
-- which only Oracle runs; conf/rdbms sets serdata.type=1 (one UPDATE with the bytes).
CREATE TABLE UAMS_USERS (NAME VARCHAR(255) PRIMARY KEY, LENGTH INT, INFO BLOB);
CREATE TABLE UAMS_ROLES (NAME VARCHAR(255) PRIMARY KEY, LENGTH INT, INFO LONG RAW);

-- The same layout for the v1 RdbmsManagerImpl links UserObjectSchemaLink and RoleObjectSchemaLink
-- (also reached by ObjectSchemaLinkWrapper).
CREATE TABLE USERS (NAME VARCHAR(255) PRIMARY KEY, LENGTH INT, INFO LONG RAW);
CREATE TABLE ROLES (NAME VARCHAR(255) PRIMARY KEY, LENGTH INT, INFO LONG RAW);

-- GenericObjectSchemaLink (namespaces), table.preffix UAMS_.
-- Object ids come from UAMS_FREE_OID first, then from the sequence ("select UAMS_OID_SQ.NEXTVAL from DUAL").
CREATE SEQUENCE UAMS_OID_SQ START WITH 1;
-- insert (oid, '<object.type>'); a delete touches only this table, the others follow by cascade.
CREATE TABLE UAMS_OBJECT (OID NUMBER(19) PRIMARY KEY, OBJ_TYPE VARCHAR(64) NOT NULL);
-- insert (namespace oid, own name, full path, oid); PATH and OID are read by name.
CREATE TABLE UAMS_NAME (NS_OID NUMBER(19) NOT NULL, NAME VARCHAR(255) NOT NULL,
  PATH VARCHAR(1024) NOT NULL UNIQUE,
  OID NUMBER(19) NOT NULL REFERENCES UAMS_OBJECT(OID) ON DELETE CASCADE);
CREATE TABLE UAMS_FREE_OID (OID NUMBER(19) PRIMARY KEY);
-- object.table: insert (oid, null), then SER_DATA is updated.
CREATE TABLE UAMS_NAMESPACE (OID NUMBER(19) PRIMARY KEY REFERENCES UAMS_OBJECT(OID) ON DELETE CASCADE,
  SER_DATA BLOB);
-- object.view: read with "select SER_DATA|PATH from <view> where NOT PATH='$' [AND <filter>]".
CREATE VIEW UAMS_NAMESPACE_V AS
  SELECT N.PATH, N.NAME, N.NS_OID, O.OID, O.SER_DATA FROM UAMS_NAME N JOIN UAMS_NAMESPACE O ON O.OID = N.OID;
-- The root namespace "$": every name without a "/" belongs to it.
INSERT INTO UAMS_OBJECT VALUES (0, 'ROOT');
INSERT INTO UAMS_NAME VALUES (0, '$', '$', 0);

-- v2 session storage (BaseRdbmsSessionStorageModule family), sessions.table.name UAMS_SESSION:
-- insert (sid, uid, idle, expiration, client host, access host, null, null); SESSION_OBJ is then
-- updated with the serialized session. IDLE holds the time of last activity in ms. The 8th column
-- is inserted as NULL and never named by the code.
CREATE TABLE UAMS_SESSION (UAMS_SID VARCHAR(255) PRIMARY KEY, UAMS_UID VARCHAR(255), IDLE NUMBER(19),
  EXPIRATION NUMBER(19), CLIENT_HOST VARCHAR(255), ACCESS_HOST VARCHAR(255), SESSION_OBJ BLOB,
  RESERVED VARCHAR(255));

-- v1 session storage (BaseRdbmsSessionStorage, RdbmsSessionStorage): the same table name with
-- another layout, so it lives in schema V1 (session.storage.rdbms.url ends with ;SCHEMA=V1).
CREATE SCHEMA V1;
CREATE TABLE V1.UAMS_SESSION (UAMS_SID VARCHAR(255) PRIMARY KEY, UAMS_UID VARCHAR(255), IDLE NUMBER(19),
  EXPR NUMBER(19), SESSION_OBJ BLOB);

-- Module configurations (mellano.uams.config.type=1): "select length, info from uams_modules",
-- one serialized UamsModuleContext per row; written by DefaultLongRawSchemaLink (module modtable).
CREATE TABLE UAMS_MODULES (NAME VARCHAR(255) PRIMARY KEY, LENGTH INT, INFO LONG RAW);

-- JDBC log (JdbcLogModule, table.name UAMS_LOG): "insert into UAMS_LOG values(?, ...)", the
-- partition number (GMT month 0-11 of the event; Oracle partitioned the table on it), then one
-- column per storage.scheme entry of module logconfig, in that order. TIMESTAMP fields are written
-- as milliseconds (setLong). The audit reader runs "select * from UAMS_LOG [where <filter>]".
CREATE TABLE UAMS_LOG (PARTITION_NO INT, EVENT_TIME NUMBER(19), BUNDLE VARCHAR(255), EVENT_ID INT,
  SEVERITY INT, FACILITY INT, USER_NAME VARCHAR(255), HOST VARCHAR(255), PROCESS VARCHAR(255),
  SYSTEM_NAME VARCHAR(255), SESSION_ID VARCHAR(255), USER_ID VARCHAR(255), CLIENT_HOST VARCHAR(255),
  RESOURCE_ID VARCHAR(255), USER_STATUS NUMBER(19));

-- Global event filter (LogGlobalFilterDBImpl, log.filter.global.*): one row per event,
-- Event_Id = "<bundle class>.<event name>", isLoggable 0 or 1; an event without a row is not loggable.
CREATE TABLE UAMS_LOG_EVENT_FILTER (EVENT_ID VARCHAR(255) PRIMARY KEY, ISLOGGABLE NUMBER(1));
