/* Stand-in for the Office 365 Groups module's message handler */
package com.company.office365.groups;

import com.company.core.StandInMessageHandler;

public class GroupsMessageHandler extends StandInMessageHandler {
}
