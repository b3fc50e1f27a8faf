package mellano.uamsimpl.shared.module;
