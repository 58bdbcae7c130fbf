package com.example.loan;

import com.lantara.odmtest.api.junit.ODMSuite;

import org.junit.runner.RunWith;

/**
 * Runs every rule test class of this project, those carrying @RuleAppPath.
 */
@RunWith(ODMSuite.class)
public class LoanRuleSuite {
}
