package mellano.uamsimpl.server.obj.storage.cache;
