<xsl>
<rule><root/><H1>Events</H1><children/></rule>
<rule><target-element type="QueryName"/><P>Query: <children/></P></rule>
<rule><target-element type="AnEvent"/><P>*</P><children/></rule>
</xsl>
