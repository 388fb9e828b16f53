-- Tables of the application's database (SQL Server DDL; H2 in SQL Server mode takes it too).
-- The generic data access in JdbcBaseDao maps a class to the table <SimpleName>s and each readable
-- String/primitive property to a column of the same name (applicationContext.xml's metadataBeans
-- names the exceptions). seed.sql fills them.

CREATE TABLE ApplicationConfiguration (attribute VARCHAR(100) NOT NULL PRIMARY KEY, attributeValue NVARCHAR(4000) NULL);

CREATE TABLE Credentials (id INT IDENTITY(1,1) PRIMARY KEY, name NVARCHAR(100), description NVARCHAR(1000),
	exportAllowed BIT NOT NULL DEFAULT 0, [default] BIT NOT NULL DEFAULT 0);
-- Credentials.authorizedCollectionIds and .maxResolutions (0 = smallest image size ... 5 = source)
CREATE TABLE CredentialsCollections (credentialsId INT NOT NULL, collectionId VARCHAR(50) NOT NULL, maxResolution INT NOT NULL);

CREATE TABLE Users (id INT IDENTITY(1,1) PRIMARY KEY, credentialsId INT NOT NULL, enabled BIT NOT NULL DEFAULT 1,
	username NVARCHAR(100) NOT NULL, password NVARCHAR(100) NOT NULL, firstName NVARCHAR(100), lastName NVARCHAR(100),
	email NVARCHAR(255), defaultPageSize INT NOT NULL DEFAULT 0, defaultThumbnailSize INT NOT NULL DEFAULT 0,
	defaultGroupId INT NOT NULL DEFAULT 0, defaultPresentationId INT NOT NULL DEFAULT 0, minimalClientSide BIT NOT NULL DEFAULT 0);
-- User.defaultCollectionIds
CREATE TABLE UserDefaultCollections (userId INT NOT NULL, collectionId VARCHAR(50) NOT NULL);

CREATE TABLE IpRanges (id INT IDENTITY(1,1) PRIMARY KEY, credentialsId INT NOT NULL, location NVARCHAR(255),
	startIp VARCHAR(45) NOT NULL, endIp VARCHAR(45) NOT NULL, setAsDefault BIT NOT NULL DEFAULT 0);

-- Collections: id is <prefix>-<institution number>-<collection number>; media ids add -<object id>-<media id>.
-- The server and session columns say where the collection server serves the collection.
CREATE TABLE MediaCollections (id VARCHAR(50) NOT NULL PRIMARY KEY, serverId INT NOT NULL DEFAULT 0,
	uniqueCollectionId INT NOT NULL, vcId VARCHAR(50), institutionId VARCHAR(50) NOT NULL, serverPort INT NOT NULL DEFAULT 0,
	serverAddress VARCHAR(255), type INT NOT NULL DEFAULT 0, sortOrder INT NOT NULL DEFAULT 0, userCollection INT NOT NULL DEFAULT 0,
	profileId INT NOT NULL DEFAULT 0, userId INT NOT NULL DEFAULT 0, userName NVARCHAR(100), groupName NVARCHAR(255),
	groupKeyCode VARCHAR(100), groupProfileId INT NOT NULL DEFAULT 0, collectionId VARCHAR(50), standardName NVARCHAR(255) NOT NULL,
	abbreviatedName NVARCHAR(100), collectionName NVARCHAR(255), copyrightStatement NTEXT, languageCode VARCHAR(10),
	countryCode VARCHAR(10), virtualCollection BIT NOT NULL DEFAULT 0, medeEnabled BIT NOT NULL DEFAULT 0,
	publicCollection BIT NOT NULL DEFAULT 0, sessionCodeKey VARCHAR(100), sessionGroupName NVARCHAR(255));
-- collections shared by other installations (FetchExternalPublicContent)
CREATE TABLE SharedMediaCollections (id VARCHAR(50) NOT NULL PRIMARY KEY, serverId INT NOT NULL DEFAULT 0,
	uniqueCollectionId INT NOT NULL, vcId VARCHAR(50), institutionId VARCHAR(50) NOT NULL, serverPort INT NOT NULL DEFAULT 0,
	serverAddress VARCHAR(255), type INT NOT NULL DEFAULT 0, sortOrder INT NOT NULL DEFAULT 0, userCollection INT NOT NULL DEFAULT 0,
	profileId INT NOT NULL DEFAULT 0, userId INT NOT NULL DEFAULT 0, userName NVARCHAR(100), groupName NVARCHAR(255),
	groupKeyCode VARCHAR(100), groupProfileId INT NOT NULL DEFAULT 0, collectionId VARCHAR(50), standardName NVARCHAR(255),
	abbreviatedName NVARCHAR(100), collectionName NVARCHAR(255), copyrightStatement NTEXT, languageCode VARCHAR(10),
	countryCode VARCHAR(10), virtualCollection BIT NOT NULL DEFAULT 0, medeEnabled BIT NOT NULL DEFAULT 0,
	publicCollection BIT NOT NULL DEFAULT 0, sessionCodeKey VARCHAR(100), sessionGroupName NVARCHAR(255));

CREATE TABLE ExtendedCollectionProperties (collectionId VARCHAR(50) NOT NULL PRIMARY KEY, defaultGroupId INT NOT NULL DEFAULT 0,
	introductionText NTEXT, homeGraphicUrl VARCHAR(1000), headerGraphicUrl VARCHAR(1000), theme VARCHAR(100),
	[default] BIT NOT NULL DEFAULT 0);
CREATE TABLE SharedExtendedCollectionProperties (collectionId VARCHAR(50) NOT NULL PRIMARY KEY, defaultGroupId INT NOT NULL DEFAULT 0,
	introductionText NTEXT, homeGraphicUrl VARCHAR(1000), headerGraphicUrl VARCHAR(1000), theme VARCHAR(100),
	[default] BIT NOT NULL DEFAULT 0);

-- A collection's fields: fieldName is the column of its ObjectData table; w4Type is WHO, WHAT, WHERE or WHEN.
-- serverId is not a MediaField property, but deleting a collection's fields filters on it.
CREATE TABLE MediaFields (institutionId VARCHAR(50), uniqueCollectionId INT NOT NULL DEFAULT 0, serverId INT NOT NULL DEFAULT 0,
	fieldId INT NOT NULL DEFAULT 0, fieldType INT NOT NULL DEFAULT 0, fieldName NVARCHAR(255), displayName NVARCHAR(255),
	w4Type VARCHAR(10), sortable BIT NOT NULL DEFAULT 0, previewField BIT NOT NULL DEFAULT 0,
	summaryDescriptionField BIT NOT NULL DEFAULT 0, displayOrder INT NOT NULL DEFAULT 0, dateField BIT NOT NULL DEFAULT 0,
	displayTitleField BIT NOT NULL DEFAULT 0, standardField BIT NOT NULL DEFAULT 0, standardFieldId INT NOT NULL DEFAULT 0,
	summaryDescriptionFieldSort INT NOT NULL DEFAULT 0, previewFieldSort INT NOT NULL DEFAULT 0);
CREATE TABLE SharedMediaFields (institutionId VARCHAR(50), uniqueCollectionId INT NOT NULL DEFAULT 0, serverId INT NOT NULL DEFAULT 0,
	fieldId INT NOT NULL DEFAULT 0, fieldType INT NOT NULL DEFAULT 0, fieldName NVARCHAR(255), displayName NVARCHAR(255),
	w4Type VARCHAR(10), sortable BIT NOT NULL DEFAULT 0, previewField BIT NOT NULL DEFAULT 0,
	summaryDescriptionField BIT NOT NULL DEFAULT 0, displayOrder INT NOT NULL DEFAULT 0, dateField BIT NOT NULL DEFAULT 0,
	displayTitleField BIT NOT NULL DEFAULT 0, standardField BIT NOT NULL DEFAULT 0, standardFieldId INT NOT NULL DEFAULT 0,
	summaryDescriptionFieldSort INT NOT NULL DEFAULT 0, previewFieldSort INT NOT NULL DEFAULT 0);

CREATE TABLE MediaGroups (id INT IDENTITY(1,1) PRIMARY KEY, userId INT NOT NULL, folderId INT NOT NULL DEFAULT 0,
	displayName NVARCHAR(255), description NTEXT, password NVARCHAR(100), publiclyViewable BIT NOT NULL DEFAULT 0);
-- MediaGroup.mediaIds, in the group's order
CREATE TABLE MediaGroupMedia (seq INT IDENTITY(1,1) PRIMARY KEY, mediaGroupId INT NOT NULL, mediaId VARCHAR(60) NOT NULL);

CREATE TABLE Folders (id INT IDENTITY(1,1) PRIMARY KEY, userId INT NOT NULL, parentFolderId INT NOT NULL DEFAULT 0,
	folderName NVARCHAR(255));

CREATE TABLE Presentations (id INT IDENTITY(1,1) PRIMARY KEY, userId INT NOT NULL, folderId INT NOT NULL DEFAULT 0,
	displayName NVARCHAR(255), description NTEXT, password NVARCHAR(100), publiclyViewable BIT NOT NULL DEFAULT 0);
CREATE TABLE Slides (id INT IDENTITY(1,1) PRIMARY KEY, presentationId INT NOT NULL, description NTEXT,
	displayOrder INT NOT NULL DEFAULT 0);
CREATE TABLE SlideImages (id INT IDENTITY(1,1) PRIMARY KEY, slideId INT NOT NULL, mediaId VARCHAR(60),
	positionX FLOAT NOT NULL DEFAULT 0, positionY FLOAT NOT NULL DEFAULT 0, width FLOAT NOT NULL DEFAULT 0,
	height FLOAT NOT NULL DEFAULT 0, panX INT NOT NULL DEFAULT 0, panY INT NOT NULL DEFAULT 0, level INT NOT NULL DEFAULT 0,
	stackOrder INT NOT NULL DEFAULT 0);

-- media kept in this database rather than in a collection, addressed by their numeric id
CREATE TABLE ExternalMedias (id INT IDENTITY(1,1) PRIMARY KEY, uniqueCollectionId VARCHAR(50), urlSize0 VARCHAR(1000),
	urlSize1 VARCHAR(1000), urlSize2 VARCHAR(1000), urlSize3 VARCHAR(1000), urlSize4 VARCHAR(1000),
	displayTitle NVARCHAR(1000), mediaType VARCHAR(20));

-- One ObjectData_<MediaCollections.id> table per local collection: a row per media item, smallest image
-- first (urlSize0); one column per MediaFields.fieldName; maxWidth/maxHeight are the largest image's size.
CREATE TABLE [ObjectData_DEMO-1-1] (id VARCHAR(60) NOT NULL PRIMARY KEY, uniqueCollectionId INT NOT NULL, objectId INT NOT NULL,
	mediaId INT NOT NULL, institutionId VARCHAR(50) NOT NULL, urlSize0 VARCHAR(1000) NOT NULL, urlSize1 VARCHAR(1000) NOT NULL,
	urlSize2 VARCHAR(1000) NOT NULL, urlSize3 VARCHAR(1000), urlSize4 VARCHAR(1000), maxWidth INT, maxHeight INT,
	displayTitle NVARCHAR(1000) NOT NULL, creator NVARCHAR(255), subject NVARCHAR(255), place NVARCHAR(255),
	dateCreated DATETIME, description NTEXT);
