/*
 * Linked-list node tying a prefix to a resolver, pushed onto the front by Choice.
 */
package UK.co.selvovia.flexinet.basecomms.binders.choice;

import UK.co.selvovia.flexinet.core.naming.Resolver;

class ResolverRecord
    {
    String		prefix;
    Resolver		resolver;
    ResolverRecord	next;
    }
