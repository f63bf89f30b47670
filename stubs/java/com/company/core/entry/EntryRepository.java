/* Stand-in for the core module's entry repository: only its message handler */
package com.company.core.entry;

import com.company.core.StandInMessageHandler;

public class EntryRepository extends StandInMessageHandler {
}
