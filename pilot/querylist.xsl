<xsl>
<rule><root/><HTML><HEAD><TITLE>Event queries</TITLE></HEAD><BODY>
<H1>Event queries</H1>
<children/>
<H2>New query</H2>
<FORM action="new" method="post"><TABLE>
<TR><TD>Name</TD><TD><INPUT name="QueryName"/></TD></TR>
<TR><TD>Description</TD><TD><INPUT name="Description"/></TD></TR>
<TR><TD>Category</TD><TD><INPUT name="Category"/></TD></TR>
<TR><TD>PLZ</TD><TD><INPUT name="PLZ"/></TD></TR>
<TR><TD>From (yyyy-mm-dd)</TD><TD><INPUT name="StartDate"/></TD></TR>
<TR><TD>To (yyyy-mm-dd)</TD><TD><INPUT name="EndDate"/></TD></TR>
<TR><TD>Mail the events to</TD><TD><INPUT name="Mail"/></TD></TR>
</TABLE><INPUT type="submit" name="Button.newQuery" value="Save"/></FORM>
</BODY></HTML></rule>
<rule><target-element type="Note"/><P><children/></P></rule>
<rule><target-element type="FMeventQueryList"/><TABLE><children/></TABLE></rule>
<rule><target-element type="FMeventQuery"/><TR><children/><TD><FORM action="trigger" method="post"><INPUT type="submit" name='="Button.trigger(" + attributeString("QueryID") + ")"' value="Run"/></FORM></TD></TR></rule>
<rule><target-element type="ObjectName"/><TD><children/></TD></rule>
<rule><target-element type="ObjectDescription"/><TD><children/></TD></rule>
</xsl>
