// Stand-in for the host's (obfuscated) poly sheet scheduler type that block executors are handed.
package com.fr.report.core.A.C;

import com.fr.report.core.base.DependencyScheduler;

public abstract class A extends DependencyScheduler {
}
