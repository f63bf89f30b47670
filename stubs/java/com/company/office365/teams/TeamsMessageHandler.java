/* Stand-in for the Office 365 Teams module's message handler */
package com.company.office365.teams;

import com.company.core.StandInMessageHandler;

public class TeamsMessageHandler extends StandInMessageHandler {
}
