-- Schema of conf/acm, written from the SQL of the ACM schema links (mellano.uamsx.acm.server.storage),
-- Oracle dialect; runs on H2 in MODE=Oracle. Load it once into an empty database, e.g.
--   bin/uams org.h2.tools.RunScript -url "jdbc:h2:tcp://localhost:9092/acm;MODE=Oracle" -user uams -password uams -script conf/acm/acm.sql
-- The links insert positionally ("insert into T values(...)"), so the column order below is required.
-- Every row carries the control columns OPERATOR_ID (the OperatorID of the session, else 0),
-- APPLICATION_ID (application.id, default SEC), DL_SERVICE_CODE (dlservice.code, default UAMS) and
-- DL_UPDATE_STAMP (dlupdate.stamp; by default 0 on insert, 1 on update), after two dates: the
-- creation date and SYS_UPDATE_DATE, both SYSDATE on insert, the second one SYSDATE on update.
-- The links use table.preffix ACM_ (ACM_OBJECT, ACM_NAME, ACM_FREE_OID, ACM_OID_SQ), so this schema
-- can share a database with conf/rdbms/uams.sql, whose UAMS_OBJECT and UAMS_NAME are narrower.

-- Object ids: "select ACM_OID_SQ.NEXTVAL from DUAL"; a deleted id is written to ACM_FREE_OID.
CREATE SEQUENCE ACM_OID_SQ START WITH 1;
CREATE TABLE ACM_FREE_OID (OID NUMBER(19));
-- One row per object; OBJ_TYPE is the link's object.type. Deleting it deletes the rest of the object.
CREATE TABLE ACM_OBJECT (OID NUMBER(19) PRIMARY KEY, CREATION_DATE DATE, SYS_UPDATE_DATE DATE,
  OPERATOR_ID INT, APPLICATION_ID VARCHAR(32), DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT,
  OBJ_TYPE VARCHAR(64) NOT NULL);
-- Names: the namespace oid, the own name, the full path ("ns/name", or the name in namespace "$").
-- All ACM objects share it, so a name is unique over all kinds.
CREATE TABLE ACM_NAME (NS_OID NUMBER(19) NOT NULL, NAME VARCHAR(255) NOT NULL, CREATION_DATE DATE,
  SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32), DL_SERVICE_CODE VARCHAR(32),
  DL_UPDATE_STAMP SMALLINT, PATH VARCHAR(1024) NOT NULL UNIQUE,
  OID NUMBER(19) NOT NULL REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE);

-- The object tables (object.table): the row is inserted with SER_DATA null, which is then updated
-- with the serialized object (serdata.type=1: the bytes in one UPDATE).
-- ACMObjectSchemaLink (namespaces) and ACMEnvSchemaLink (environments).
CREATE TABLE ACM_NAMESPACE (OID NUMBER(19) PRIMARY KEY REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  CREATION_DATE DATE, SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32),
  DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT, SER_DATA BLOB);
CREATE TABLE ACM_ENV (OID NUMBER(19) PRIMARY KEY REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  CREATION_DATE DATE, SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32),
  DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT, SER_DATA BLOB);
-- ACMEnvItemSchemaLink: the item's scope (application) and type.
CREATE TABLE ACM_ENVITEM (OID NUMBER(19) PRIMARY KEY REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  CREATION_DATE DATE, SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32),
  DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT, SCOPE_ID VARCHAR(255), TYPE VARCHAR(255),
  SER_DATA BLOB);
-- ACMLenvSchemaLink: the environment of the logical environment (by oid) and its business entity.
CREATE TABLE ACM_LENV (OID NUMBER(19) PRIMARY KEY REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  CREATION_DATE DATE, SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32),
  DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT, ENVIRONMENT_OID NUMBER(19), BEID VARCHAR(255),
  SER_DATA BLOB);
-- ACMRoleSchemaLink: scope, type (0 business, 1 public, 2 private) and displayable name.
CREATE TABLE ACM_ROLE (OID NUMBER(19) PRIMARY KEY REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  CREATION_DATE DATE, SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32),
  DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT, SCOPE_ID VARCHAR(255), TYPE INT,
  DISPLAYABLE_NAME VARCHAR(255), SER_DATA BLOB);
-- ACMUserSchemaLink: account flags (1/0), dates (no expiration is stored as the latest date),
-- OperatorID (the user's oid unless set), full name and work position (" " when empty).
CREATE TABLE ACM_USER (OID NUMBER(19) PRIMARY KEY REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  CREATION_DATE DATE, SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32),
  DL_SERVICE_CODE VARCHAR(32), DL_UPDATE_STAMP SMALLINT, ACCOUNT_LOCKED INT, ACCOUNT_DISABLED INT,
  ACCOUNT_ACTIVE INT, EXPIRATION_DATE DATE, EFFECTIVE_DATE DATE, LAST_LOGIN_DATE DATE,
  USER_OPERATOR_ID INT, FULL_NAME VARCHAR(255), WORKPOSITION VARCHAR(255), SER_DATA BLOB);

-- Relations (names of the links' defaults env.envitem.table and user.lenv.role.table): the items
-- of an environment, and the roles "LE@role" of a user, one row per pair.
CREATE TABLE UAMS_ENV_ENVITEM_R (ENV_OID NUMBER(19) NOT NULL REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  ENVITEM_OID NUMBER(19) NOT NULL REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE, CREATION_DATE DATE,
  SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32), DL_SERVICE_CODE VARCHAR(32),
  DL_UPDATE_STAMP SMALLINT);
CREATE TABLE USER_LENV_ROLE_R (USER_OID NUMBER(19) NOT NULL REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  LENV_OID NUMBER(19) NOT NULL REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE,
  ROLE_OID NUMBER(19) NOT NULL REFERENCES ACM_OBJECT(OID) ON DELETE CASCADE, CREATION_DATE DATE,
  SYS_UPDATE_DATE DATE, OPERATOR_ID INT, APPLICATION_ID VARCHAR(32), DL_SERVICE_CODE VARCHAR(32),
  DL_UPDATE_STAMP SMALLINT);

-- The views (object.view), read with "select SER_DATA|PATH from <view> where NOT PATH='$' [AND <filter>]";
-- a filter names the columns (SCOPE_ID, TYPE, BEID, ACCOUNT_LOCKED ...) directly.
CREATE VIEW ACM_NAMESPACE_V AS SELECT N.PATH, N.NAME, N.NS_OID, O.* FROM ACM_NAME N JOIN ACM_NAMESPACE O ON O.OID = N.OID;
CREATE VIEW ACM_ENV_V AS SELECT N.PATH, N.NAME, N.NS_OID, O.* FROM ACM_NAME N JOIN ACM_ENV O ON O.OID = N.OID;
CREATE VIEW ACM_ENVITEM_V AS SELECT N.PATH, N.NAME, N.NS_OID, O.* FROM ACM_NAME N JOIN ACM_ENVITEM O ON O.OID = N.OID;
CREATE VIEW ACM_LENV_V AS SELECT N.PATH, N.NAME, N.NS_OID, O.* FROM ACM_NAME N JOIN ACM_LENV O ON O.OID = N.OID;
CREATE VIEW ACM_ROLE_V AS SELECT N.PATH, N.NAME, N.NS_OID, O.* FROM ACM_NAME N JOIN ACM_ROLE O ON O.OID = N.OID;
CREATE VIEW ACM_USER_V AS SELECT N.PATH, N.NAME, N.NS_OID, O.* FROM ACM_NAME N JOIN ACM_USER O ON O.OID = N.OID;

-- "call uams_env_del_fc(<oid>)" (env.del.func) deletes an environment after its item links: on
-- Oracle a stored function. H2 has no stored functions, only Java aliases: this one is a plain Java
-- static method, compiled by H2 from the source below (it needs a JDK); deleting the object row
-- deletes its name and its ACM_ENV row (ON DELETE CASCADE). It returns the number of rows deleted.
CREATE ALIAS UAMS_ENV_DEL_FC AS $$
int uamsEnvDelFc(java.sql.Connection conn, long oid) throws java.sql.SQLException {
    java.sql.PreparedStatement st = conn.prepareStatement("delete from ACM_OBJECT where OID=?");
    try {
        st.setLong(1, oid);
        return st.executeUpdate();
    } finally {
        st.close();
    }
}
$$;

-- The root namespace "$": every name without a "/" belongs to it (it refers to itself).
INSERT INTO ACM_OBJECT VALUES (0, SYSDATE, SYSDATE, 0, 'SEC', 'UAMS', 0, 'NAMESPACE');
INSERT INTO ACM_NAME VALUES (0, '$', SYSDATE, SYSDATE, 0, 'SEC', 'UAMS', 0, '$', 0);
