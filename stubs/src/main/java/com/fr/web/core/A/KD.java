// Stand-in for the host's obfuscated operation service: the same kind as OperationAction.
package com.fr.web.core.A;

import com.fr.web.core.action.OperationAction;

public abstract class KD extends OperationAction {
}
