-- The rows a fresh installation starts with (after schema.sql): one local collection of three
-- items whose images this web application serves itself (src/main/webapp/images/demo), the
-- default credentials and IP range, a user, and the application settings.

-- Settings. publicContentUrl1 is this installation's own share URL, so that content distribution
-- can be tried on one machine; dcid1/dcpw1 admit that same installation.
INSERT INTO ApplicationConfiguration (attribute, attributeValue) VALUES ('maintenanceGuid', '3f2a9c1e-5b7d-4e21-9a6c-0d8e4b1f7a35');
INSERT INTO ApplicationConfiguration (attribute, attributeValue) VALUES ('registrationEnabled', 'true');
INSERT INTO ApplicationConfiguration (attribute, attributeValue) VALUES ('adsEnabled', 'false');
INSERT INTO ApplicationConfiguration (attribute, attributeValue) VALUES ('publicContentUrl1',
	'http://localhost:8080/insight/servlet/share/publicContent?dcid=DEMO&dcpw=c7e1d2b4-8a3f-4c6e-b5d9-2f0a1e6c9b84');
INSERT INTO ApplicationConfiguration (attribute, attributeValue) VALUES ('dcid1', 'DEMO');
INSERT INTO ApplicationConfiguration (attribute, attributeValue) VALUES ('dcpw1', 'c7e1d2b4-8a3f-4c6e-b5d9-2f0a1e6c9b84');

-- The default credentials (id 1): every image size of the demo collection, export allowed.
INSERT INTO Credentials (name, description, exportAllowed, [default]) VALUES ('Default', 'Every visitor and new user', 1, 1);
INSERT INTO CredentialsCollections (credentialsId, collectionId, maxResolution) VALUES (1, 'DEMO-1-1', 2);

-- Every address is in the default range, so every visitor is authenticated by address.
INSERT INTO IpRanges (credentialsId, location, startIp, endIp, setAsDefault) VALUES (1, 'Everywhere', '0.0.0.0', '255.255.255.255', 1);

-- User 1 demo/demo1234; user 2 publisher/publisher is the content-distribution login (insight.properties).
INSERT INTO Users (credentialsId, enabled, username, password, firstName, lastName, email, defaultPageSize, defaultThumbnailSize, defaultGroupId)
	VALUES (1, 1, 'demo', 'demo1234', 'Demo', 'User', 'demo@example.com', 20, 1, 2);
INSERT INTO Users (credentialsId, enabled, username, password, firstName, lastName, email, defaultPageSize, defaultThumbnailSize)
	VALUES (1, 1, 'publisher', 'publisher', 'Content', 'Publisher', 'publisher@example.com', 20, 1);
INSERT INTO UserDefaultCollections (userId, collectionId) VALUES (1, 'DEMO-1-1');

-- The collection, served by the collection server at localhost.
INSERT INTO MediaCollections (id, serverId, uniqueCollectionId, institutionId, serverAddress, serverPort, collectionId,
	standardName, abbreviatedName, collectionName, copyrightStatement, languageCode, countryCode)
	VALUES ('DEMO-1-1', 0, 1, 'DEMO', 'localhost', 0, '1', 'Demo Standard', 'demo', 'Demo Collection',
	'Placeholder images, free to use.', 'en', 'US');
-- Its home page shows group 1.
INSERT INTO ExtendedCollectionProperties (collectionId, defaultGroupId, introductionText, [default])
	VALUES ('DEMO-1-1', 1, 'Three placeholder pictures: a rose, a harbour and a field.', 1);

INSERT INTO MediaFields (institutionId, uniqueCollectionId, fieldId, fieldName, displayName, w4Type, sortable, previewField,
	previewFieldSort, summaryDescriptionField, summaryDescriptionFieldSort, displayOrder, dateField, displayTitleField)
	VALUES ('DEMO', 1, 1, 'displayTitle', 'Title', NULL, 1, 1, 1, 1, 1, 1, 0, 1);
INSERT INTO MediaFields (institutionId, uniqueCollectionId, fieldId, fieldName, displayName, w4Type, sortable, previewField,
	previewFieldSort, summaryDescriptionField, summaryDescriptionFieldSort, displayOrder, dateField, displayTitleField)
	VALUES ('DEMO', 1, 2, 'creator', 'Creator', 'WHO', 1, 1, 2, 1, 2, 2, 0, 0);
INSERT INTO MediaFields (institutionId, uniqueCollectionId, fieldId, fieldName, displayName, w4Type, sortable, previewField,
	previewFieldSort, summaryDescriptionField, summaryDescriptionFieldSort, displayOrder, dateField, displayTitleField)
	VALUES ('DEMO', 1, 3, 'subject', 'Subject', 'WHAT', 1, 0, 0, 1, 3, 3, 0, 0);
INSERT INTO MediaFields (institutionId, uniqueCollectionId, fieldId, fieldName, displayName, w4Type, sortable, previewField,
	previewFieldSort, summaryDescriptionField, summaryDescriptionFieldSort, displayOrder, dateField, displayTitleField)
	VALUES ('DEMO', 1, 4, 'place', 'Place', 'WHERE', 1, 0, 0, 1, 4, 4, 0, 0);
INSERT INTO MediaFields (institutionId, uniqueCollectionId, fieldId, fieldName, displayName, w4Type, sortable, previewField,
	previewFieldSort, summaryDescriptionField, summaryDescriptionFieldSort, displayOrder, dateField, displayTitleField)
	VALUES ('DEMO', 1, 5, 'dateCreated', 'Date', 'WHEN', 1, 1, 3, 1, 5, 5, 1, 0);
INSERT INTO MediaFields (institutionId, uniqueCollectionId, fieldId, fieldName, displayName, w4Type, sortable, previewField,
	previewFieldSort, summaryDescriptionField, summaryDescriptionFieldSort, displayOrder, dateField, displayTitleField)
	VALUES ('DEMO', 1, 6, 'description', 'Description', NULL, 0, 0, 0, 1, 6, 6, 0, 0);

-- The items; several values of one field are separated by ';'.
INSERT INTO [ObjectData_DEMO-1-1] (id, uniqueCollectionId, objectId, mediaId, institutionId, urlSize0, urlSize1, urlSize2,
	maxWidth, maxHeight, displayTitle, creator, subject, place, dateCreated, description)
	VALUES ('DEMO-1-1-1-101', 1, 1, 101, 'DEMO', 'http://localhost:8080/insight/images/demo/rose-0.jpg',
	'http://localhost:8080/insight/images/demo/rose-1.jpg', 'http://localhost:8080/insight/images/demo/rose-2.jpg',
	192, 144, 'Red Rose', 'Anna Berg', 'Flowers', 'Paris; France', '1901-05-01', 'A red rose in a glass vase.');
INSERT INTO [ObjectData_DEMO-1-1] (id, uniqueCollectionId, objectId, mediaId, institutionId, urlSize0, urlSize1, urlSize2,
	maxWidth, maxHeight, displayTitle, creator, subject, place, dateCreated, description)
	VALUES ('DEMO-1-1-2-102', 1, 2, 102, 'DEMO', 'http://localhost:8080/insight/images/demo/harbour-0.jpg',
	'http://localhost:8080/insight/images/demo/harbour-1.jpg', 'http://localhost:8080/insight/images/demo/harbour-2.jpg',
	192, 144, 'Harbour at Dawn', 'Anna Berg', 'Boats', 'Oslo; Norway', '1905-09-12', 'A sailing boat in a quiet harbour.');
INSERT INTO [ObjectData_DEMO-1-1] (id, uniqueCollectionId, objectId, mediaId, institutionId, urlSize0, urlSize1, urlSize2,
	maxWidth, maxHeight, displayTitle, creator, subject, place, dateCreated, description)
	VALUES ('DEMO-1-1-3-103', 1, 3, 103, 'DEMO', 'http://localhost:8080/insight/images/demo/field-0.jpg',
	'http://localhost:8080/insight/images/demo/field-1.jpg', 'http://localhost:8080/insight/images/demo/field-2.jpg',
	192, 144, 'Wheat Field', 'Carl Holm', 'Landscapes', 'Arles; France', '1901-07-20', 'Ripe wheat under a blue sky.');

-- Group 1: public, shown on the collection's home page. Group 2: the demo user's default group.
INSERT INTO MediaGroups (userId, folderId, displayName, description, publiclyViewable) VALUES (1, 0, 'Highlights', 'All three demo pictures', 1);
INSERT INTO MediaGroupMedia (mediaGroupId, mediaId) VALUES (1, 'DEMO-1-1-1-101');
INSERT INTO MediaGroupMedia (mediaGroupId, mediaId) VALUES (1, 'DEMO-1-1-2-102');
INSERT INTO MediaGroupMedia (mediaGroupId, mediaId) VALUES (1, 'DEMO-1-1-3-103');
INSERT INTO MediaGroups (userId, folderId, displayName, description, publiclyViewable) VALUES (1, 0, 'My Favourites', NULL, 0);
