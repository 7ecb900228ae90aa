/*
 * Linked-list node tying a prefix to a generator, appended by Choice.
 */
package UK.co.selvovia.flexinet.basecomms.binders.choice;

import UK.co.selvovia.flexinet.core.naming.Generator;

class GeneratorRecord
    {
    String		prefix;
    Generator		generator;
    GeneratorRecord	next;
    }
