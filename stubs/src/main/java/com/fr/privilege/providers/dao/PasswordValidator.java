// Stand-in for the host's password validator: how a provider checks a password, saved with the provider.
package com.fr.privilege.providers.dao;

import com.fr.stable.xml.XMLable;

public interface PasswordValidator extends XMLable {
}
