<script language="JavaScript">
if (typeof(pssPageEnd) == "function") pssPageEnd(isFrameSet);
</script>
