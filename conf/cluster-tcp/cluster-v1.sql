-- Tables of the v1 store (RdbmsManagerImpl: UserObjectSchemaLink, RoleObjectSchemaLink), created on
-- first use by the H2 URL's INIT. Columns in the order the code inserts them.
CREATE TABLE IF NOT EXISTS USERS(NAME VARCHAR(256) PRIMARY KEY, LENGTH INT, INFO VARBINARY);
CREATE TABLE IF NOT EXISTS ROLES(NAME VARCHAR(256) PRIMARY KEY, LENGTH INT, INFO VARBINARY);
