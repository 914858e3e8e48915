/* Stand-in for Pollfish's SurveyInfo: a completed survey. */
package com.pollfish.classes;

public class SurveyInfo {
}
