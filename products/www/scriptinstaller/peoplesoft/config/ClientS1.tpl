<script language="JavaScript">
@@var@@
document.write('<script language="JavaScript" src="' + AgentLocation + 'pssift_s1.js"><\/script>');
</script>
