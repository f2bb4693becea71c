<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns one folder or doc, with the path and root-prefix that DocumentCreator adds, into a page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/*">
		<html>
			<head>
				<title><xsl:value-of select="path/@title"/></title>
				<link rel="stylesheet" type="text/css" href="{@root-prefix}docsite.css"/>
			</head>
			<body>
				<div class="path">
					<xsl:for-each select="path/link">
						<a href="{@src}"><xsl:value-of select="@title"/></a> / </xsl:for-each>
					<xsl:value-of select="path/@title"/>
				</div>
				<h1><xsl:value-of select="path/@title"/></h1>
				<div class="content">
					<xsl:apply-templates select="node()[not(self::path)]"/>
				</div>
			</body>
		</html>
	</xsl:template>

	<xsl:template match="img">
		<img src="{@src}" alt="{@src}"/>
	</xsl:template>

	<xsl:template match="link">
		<a class="file" href="{@src}"><xsl:value-of select="."/></a>
	</xsl:template>

	<xsl:template match="folder">
		<a class="folder" href="{@name}/index.html"><xsl:call-template name="title"/></a>
	</xsl:template>

	<xsl:template match="doc">
		<a class="doc" href="{@name}.html"><xsl:call-template name="title"/></a>
	</xsl:template>

	<xsl:template name="title">
		<xsl:choose>
			<xsl:when test="@title != ''"><xsl:value-of select="@title"/></xsl:when>
			<xsl:otherwise><xsl:value-of select="@name"/></xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
